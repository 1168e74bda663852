/*
 * Imports a list of books into the local library and counts how many the DAO saved. importBooks
 * walks the list in order, calls importBook for each entry, and records "true" or "false" under
 * each book ID in resultMap. importBook restores a missing book file from its backup, updates the
 * book's status and saves it. The counter and the map are instance state, so each instance reports
 * one run.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.BookStatusUtil;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zeroturnaround.zip.commons.FileUtils;

/**
 * 批量导入书籍任务
 *
 */
public class BookImportTask2 extends BaseTask {

    @Inject
    BookDao bookDao;

    private List<Book> books;

    /**
     * Never reset; running importBooks twice on the same instance adds to the earlier total.
     */
    private int successCount=0;

    /**
     * Keyed by book ID, so when the list holds duplicate IDs only the last outcome for that ID is
     * kept.
     */
    private Map<String,String> resultMap=new HashMap<String,String>();

    @Override
    public Object call() throws Exception {
        return importBooks();
    }

    public BookImportTask2(Context context,List<Book> books) {
        super(context);
        this.books=books;
    }

    protected Integer importBooks() throws Exception {
        // A null or empty list fails the task instead of returning 0.
        if(books==null||books.size()==0){
            throw new Exception("bookList is null!");
        }
        for(Book book:books){
            boolean res=importBook(book);
            if(res){
                successCount++;
                resultMap.put(book.getBookID(),"true");
            }else{
                resultMap.put(book.getBookID(),"false");
            }
        }
        return successCount;
    }

    public int getBookCount(){
        return books==null?0:books.size();
    }

    private boolean importBook(Book book)throws Exception{
        //检查书籍目录，如果文件不存在则从备份目录恢复
        try{
            File f=new File(PathUtil.getBookPath(book));
            if(!f.exists()){
                File backBookFile=new File(PathUtil.getBackupBookPath(book));
                if(backBookFile.exists()&& backBookFile.length()>0){
                    FileUtils.copyFile(backBookFile, f);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The status update and save happen even when no file could be restored.
        BookStatusUtil.updateBookStatus(getContext(), book.getBookID(),book.getBookScore(), 1);
        book.setPrimaryCategory("1");
        book.setDownloadTime(System.currentTimeMillis());
        return bookDao.saveBook(book);
    }

    @Override
    protected boolean showLoading() {
        return false;
    }

    public Map<String, String> getResultMap() {
        return resultMap;
    }
}
