/*
 * Backs up the app database and then zips the data directory. backupDatabase asks DbHelper to
 * flush, then copies the database file with IOUtil. Only when the copy reports success does it
 * pack PathUtil.getDataDir() into the backup zip and return the zip's absolute path.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.db.DbHelper;
import com.pelverix.util.PathUtil;

import java.io.File;

import org.zeroturnaround.zip.ZipUtil;

/**
 * 数据库备份任务
 *
 */
public class DatabaseBackupTask extends BaseTask {
    @Override
    public Object call() throws Exception {
        return backupDatabase();
    }

    public DatabaseBackupTask(Context context) {
        super(context);
    }


    /**
     * The flush runs before the copy so that pending writes reach the file. A flush error is only
     * logged, and the copy still goes ahead.
     */
    protected String backupDatabase() throws Exception {
        //flush
        try{
            DbHelper databaseHelper =  new DbHelper(getContext());
            databaseHelper.flush();
        }catch (Exception e){
            e.printStackTrace();
        }

        //copy dbPath data path
        String dbPath=getContext().getDatabasePath("ireader.db").getAbsolutePath();
        File dbFile=new File(dbPath);
        File backDbFile=new File(PathUtil.DB_BACKUP_PATH);

        // a missing or empty database counts as a failed backup
        boolean status= (dbFile.exists()&&dbFile.length()>0)? IOUtil.copyFile(backDbFile.getAbsolutePath(),dbPath):false;
        // A failed copy throws here, so no zip is created for that run.
        if(!status){
            throw new Exception("数据库备份失败");
        }
        File dataDirFile=new File(PathUtil.getDataDir());
        String backZipPath=PathUtil.getBackupZipPath();
        File zipFile=new File(backZipPath);
        //Zip Path
        ZipUtil.pack(dataDirFile,zipFile);
        return zipFile.getAbsolutePath();
    }
}
