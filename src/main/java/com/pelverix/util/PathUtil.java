package com.pelverix.util;

import android.os.Environment;

import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;

import java.io.File;
import java.security.MessageDigest;

import roboguice.RoboGuice;

/**
 * The app's folders and file paths. Everything lives under one folder on the external storage;
 * every directory path ends with a separator, and a directory is created when it is asked for.
 */
public class PathUtil {

    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pelverix/";

    private static final String DATA_DIR = ROOT_PATH + "data/";

    /** Covers of shelf books, adverts and imported local books. */
    public static String coverDir = ROOT_PATH + "covers/";

    /** The database copy made before a backup; it sits in the data folder so the backup zip holds it. */
    public static final String DB_BACKUP_PATH = DATA_DIR + "ireader.db.bak";

    /** Which kind of build this is: the official store build or one for another market. */
    public enum AppType {
        market_official, market_other
    }

    private static final String OFFICIAL_CHANNEL = "officialstore";

    private static String dir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    public static String getRootPath() {
        return dir(ROOT_PATH);
    }

    public static String getDataDir() {
        return dir(DATA_DIR);
    }

    public static String getImageDir() {
        return dir(ROOT_PATH + "images/");
    }

    public static AppType getAppType() {
        return OFFICIAL_CHANNEL.equalsIgnoreCase(SupperApplication.getChannel()) ? AppType.market_official : AppType.market_other;
    }

    /** The installed package name; a few package names skip the legacy book migration. */
    public static String getPackageName() {
        return SupperApplication.getInstance().getPackageName();
    }

    /** The folder where the older app version kept its local book files. */
    public static String getOldBookDir() {
        return ROOT_PATH + "books_old/";
    }

    /** The folder scanned for local book files. */
    public static String getBookDirectory() {
        return dir(ROOT_PATH + "books/");
    }

    /** The file of a local book: its URL when that is an absolute path, else the URL inside the book folder. */
    public static String getBookPath(Book book) {
        String url = book.getBookURL();
        if (url != null && url.startsWith("/")) {
            return url;
        }
        return getBookDirectory() + url;
    }

    /** The copy of a local book's file kept in the backup folder. */
    public static String getBackupBookPath(Book book) {
        return dir(ROOT_PATH + "backup/books/") + new File(getBookPath(book)).getName();
    }

    /** The folder an EPUB or PDF book is converted into. */
    public static String getTargetDir(Book book) {
        return ROOT_PATH + "convert/" + book.getBookID() + "/";
    }

    /** A JSON description of a local book file, kept beside the file. */
    public static String getBookJsonPath(String bookFilePath) {
        return bookFilePath + ".json";
    }

    public static String getCoverPath(Book book) {
        return dir(coverDir) + book.getBookID() + ".png";
    }

    /** The cover an imported local book brought along (moved into the cover folder by the scan). */
    public static String getDefaultCoverPath(Book book) {
        return dir(coverDir) + new File(getBookPath(book)).getName() + ".pngx";
    }

    /** A cover extracted from a book file, keyed by the file's path. */
    public static String getCoverCachePath(String bookFilePath) {
        return dir(ROOT_PATH + "cache/covers/") + md5(bookFilePath) + ".png";
    }

    public static String getAdvertCoverPath(AdvertLocationItem item) {
        return dir(coverDir) + "advert_" + md5(item.getCoverUrl()) + ".png";
    }

    /** The folder of an online book: its chapter list, chapters and bought chapter ids. */
    public static String getBookDir(String bookId) {
        return ROOT_PATH + "online/" + bookId + "/";
    }

    public static String getChapterListFilePath(String bookId) {
        return getBookDir(bookId) + "chapters.json";
    }

    public static String getChapterFilePath(String bookId, String chapterId) {
        return dir(getBookDir(bookId)) + chapterId + ".txt";
    }

    public static String getBoughtChapterIdsFilePath(String bookId) {
        return dir(getBookDir(bookId)) + "bought.json";
    }

    /** The book was downloaded: it is stored with download status 1 (BookDownloadRoboTask, a chapter bought). */
    public static boolean isBookDownloaded(String bookId) {
        Book book = RoboGuice.getInjector(SupperApplication.getInstance()).getInstance(BookDao.class).getBook(bookId);
        return book != null && book.isDownloadBook();
    }

    public static String getBackupZipPath() {
        return dir(ROOT_PATH + "backup/") + "data_backup.zip";
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(String.valueOf(s).hashCode());
        }
    }
}
