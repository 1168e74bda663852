/*
 * Scans the book directory for epub, txt and pdf files and their yl-prefixed forms, imports any
 * not already in the book database, then returns the books of the chosen group. Known files are
 * matched by base name against the DAO's existing-book map and skipped. New files are imported
 * from a side JSON file when one exists, or else parsed from the file itself. While showProgress
 * is set, progress is sent to the handler as messages. The newest book time is kept in a
 * lock-guarded static field, and the scan is padded to take at least two seconds.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.CategoryDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.oldinfo.NetBookInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.BookUrlUtil;

public class LocalBookScanTask extends BaseTask {

    /**
     * The newest book time from the last finished scan, shared by every instance through the
     * static lock. It is 0 until a scan has finished.
     */
    private static long scanTime = 0;

    private static final Object lock = new Object();

    @Override
    public Object call() throws Exception {
        return scanBooks();
    }

    @Inject
    BookDao bookDao;

    @Inject
    CategoryDao groupDao;

    /**
     * Receives progress messages; it is touched only when showProgress is true.
     */
    Handler handler = null;

    boolean showProgress = false;

    private BookGroup group = null;

    public LocalBookScanTask(Context context, BookGroup group, Handler handler, boolean showProgress) {
        super(context);
        this.group = group;
        this.handler = handler;
        this.showProgress = showProgress;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    /**
     * scannedCount counts reportProgress calls made while progress is shown, not files. totalCount
     * is the number of entries the filter accepted, including ones later skipped.
     */
    int scannedCount = 0;

    int totalCount = 0;

    public static long getScanTime() {
        synchronized (lock) {
            return scanTime;
        }
    }

    private static void setScanTime(long time) {
        synchronized (lock) {
            scanTime = time;
        }
    }

    /**
     * Both maps are read before the loop, so every file is checked against the database as it was
     * before the scan. oldBooks is keyed by file name without suffix.
     */
    public List<Book> scanBooks() throws Exception {
        long startTime = System.currentTimeMillis();
        Map<String, BookGroup> groupMap = groupDao.getGroupMap();
        Map<String, BookDao.BookRecord> oldBooks = bookDao.getExistingBookMap();
        File dir = new File(PathUtil.getBookDirectory());
        // The filter looks only at the lower-cased name, so a directory with such a suffix is also
        // counted and later skipped by isFile. A null result, which File.listFiles gives for a
        // missing or unreadable directory, skips the loop entirely.
        File[] books=dir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File file) {
                if(file!=null){
                    String name=file.getName().toLowerCase();
                    if(name.endsWith(".epub")||name.endsWith(".txt")||name.endsWith(".pdf")||name.endsWith(".ylepub")||name.endsWith(".yltxt")||name.endsWith(".ylpdf")){
                        return true;
                    }
                }
                return false;
            }
        });
        //得到已存在的book的id列表
        Map<String, BookDao.BookRecord> existsMap = new HashMap<String, BookDao.BookRecord>();
        if (books != null && books.length > 0) {
            totalCount = books.length;
            for (File file : books) {
                if (file.isFile()) {
                    String fileName = IOUtil.getFileName(file);
                    // The suffix is matched as the filter matched it, ignoring case.
                    String lowerName = fileName.toLowerCase();
                    String baseName = IOUtil.getFileNameNoSuffix(file);
                    // A base name already in the database counts toward progress and is removed
                    // from oldBooks. A file that AppInitTask ignores is skipped without a progress
                    // call.
                    if (oldBooks.containsKey(baseName)) {
                        existsMap.put(oldBooks.get(baseName).getBookId(), null);
                        //表示文件状态未更新，跳过
                        oldBooks.remove(baseName);
                        reportProgress();
                        continue;
                    }
                    if (AppInitTask.isFileIgnored(baseName)) {
                        continue;
                    }
                    // An exception from one file is printed and the scan moves on to the next, so
                    // one bad file does not stop the rest.
                    try {
                        // yl-prefixed suffixes fall back to importLocalBook when their JSON file
                        // is missing or its import throws. Plain suffixes use the JSON when
                        // present and LocalBookParser otherwise. A JSON failure on a plain suffix
                        // goes to the outer catch, with no fallback and no progress report.
                        if (lowerName.endsWith(".ylepub") || lowerName.endsWith(".yltxt") || lowerName.endsWith(".ylpdf")) {
                            String jsonPath = PathUtil.getBookJsonPath(file.getAbsolutePath());
                            if (jsonPath != null && IOUtil.fileExist(jsonPath)) {
                                try {
                                    importJsonBook(jsonPath, bookDao, groupMap);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    //图书json导入失败，尝试直接扫描图书导入
                                    importLocalBook(file, fileName, bookDao);
                                }
                            } else {
                                importLocalBook(file, fileName, bookDao);
                            }
                            reportProgress();
                        } else if (lowerName.endsWith(".epub") || lowerName.endsWith(".txt") || lowerName.endsWith(".pdf")) {
                            //json数据存在时直接使用
                            String jsonPath = PathUtil.getBookJsonPath(file.getAbsolutePath());
                            if (jsonPath != null && IOUtil.fileExist(jsonPath)) {
                                importJsonBook(jsonPath, bookDao, groupMap);
                            } else {
                                // A parsed book gets its format from the file name, its absolute
                                // path as URL, and group 0.
                                Book book = LocalBookParser.parse(file);
                                book.setBookFormat(book.getBookTypeByBookURL(fileName).name());
                                book.setBookURL(file.getAbsolutePath());
                                book.setGroupId(0);
                                bookDao.insertBook(book);
                            }
                            reportProgress();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        // The shared scan time is updated even when no files were found.
        setScanTime(bookDao.getLatestBookTime());
        long diff = System.currentTimeMillis() - startTime;
        //扫描耗时不足2秒时补足等待
        if (diff < 2000) {
            // The sleep lasts at least one second: a 500 ms scan waits 1500 ms, and a 1900 ms scan
            // still waits 1000 ms.
            Thread.sleep(Math.max(1000, 2000 - diff));
        }
        // The group must be non-null; its ID and the DAO's group ID list select the returned
        // books.
        return bookDao.getBooksInGroup(this.group.getGroupId(), groupDao.getGroupIds());
    }

    /**
     * Reports only while the showProgress flag given at construction is true and there were files to
     * count. A message is sent on every second call: with 10 files, the fourth call sends 40%.
     */
    private void reportProgress() {
        if (isShowProgress() && totalCount != 0) {
            //每扫描两本通知一次进度
            scannedCount++;
            if (scannedCount % 2 != 0) return;
            Message m = Message.obtain();
            m.what = SettingService.MSG_SCAN_PROGRESS;
            m.arg1 = 0;
            // With showProgress on, messages go out only on even counts. The percentage is rounded
            // from a float: 4 of 7 gives 57.14, shown as 57. arg1 is always 0.
            m.obj = "扫描进度" + Math.round((scannedCount * 100.0f / totalCount)) + "%(总共" + totalCount + "本书)，已扫描" + scannedCount + "本";
            handler.sendMessage(m);
        }
    }

    /**
     * 通过json文件导入图书
     */
    public static void importJsonBook(String jsonPath, BookDao bookDao, Map<String, BookGroup> groupMap) throws Exception {
        // The whole file is read as text and mapped to a Book with Gson. A null result throws,
        // which the scan's yl branch catches so it can fall back to importing the file directly.
        String jsonStr = IOUtil.getFileForText(jsonPath);
        Book book = GsonUtil.getGson().fromJson(jsonStr, Book.class);
        if (book == null) {
            throw new Exception("Invalid jsonStr");
        }

        //如果封面有缓存，则使用缓存封面
        String coverPath = PathUtil.getCoverPath(book);
        if (coverPath != null && IOUtil.fileExist(coverPath)) {
            book.setBookCoverURL(coverPath);
        }
        // A non-zero group ID is kept only if its decimal string is a key of groupMap, so a null
        // map resets every non-zero group to 0. Group 0 is never checked.
        String groupId = String.valueOf(book.getGroupId());
        if (book.getGroupId() != 0) {
            if (groupMap == null || !groupMap.containsKey(groupId)) {
                //如果没有找到组，则从新设置groupId为0
                book.setGroupId(0);
            }
        }
        bookDao.insertBook(book);
    }

    /**
     * 导入本地图书
     */
    public static void importLocalBook(File file, String fileName, BookDao bookDao) throws Exception {
        // The target cover path is the cover directory plus the full file name plus ".pngx". When
        // that file is missing, candidates are tried in order: the URL from BookUrlUtil, the same
        // name with ".png", then the cover cache path. The first one that exists is renamed to the
        // target, unless the two paths match after trimming, lower-casing and removing spaces. If
        // the rename fails, the target stays missing.
        String coverUrl = PathUtil.coverDir + fileName + ".pngx";
        File coverPngx = new File(coverUrl);
        if (!coverPngx.exists()) {
            //对封面进行处理，转移至固定文件夹
            File coverPng = coverPngx;
            String bookCoverUrl = BookUrlUtil.getCoverUrl(file.getPath());
            if (bookCoverUrl != null) {
                coverPng = new File(bookCoverUrl);
            }
            if (!coverPng.exists()) {
                coverPng = new File(PathUtil.coverDir + fileName + ".png");
            }
            if (!coverPng.exists()) {
                coverPng = new File(PathUtil.getCoverCachePath(file.getAbsolutePath()));
            }
            if (coverPng.exists()) {
                if (!coverUrl.trim().toLowerCase().replace(" ", "").equalsIgnoreCase(coverPng.getAbsolutePath().trim().toLowerCase().replace(" ", ""))) {
                    coverPng.renameTo(new File(coverUrl));
                }
            }
        }
        //取得本地封面
        File coverFile = new File(coverUrl);

        Book book = new Book();
        book.setBookURL(file.getAbsolutePath());
        book.setBookFormat(book.getBookTypeByBookURL(fileName).name());
        // The file length is narrowed to int, which holds sizes up to about 2 GB.
        book.setBookSize((int) file.length());
        book.setBookFrom(0);
        NetBookInfo bookInfo = new NetBookInfo();
        bookInfo.getFromSDCard(file.getAbsolutePath());
        // NetBookInfo reads metadata from the file. A non-empty ID supplies title, author and
        // rating. Otherwise the ID is generated from the lower-cased absolute path, the title is
        // the full file name and a fixed author is set.
        if (!TextUtils.isEmpty(bookInfo.getBookID())) {
            book.setBookID(bookInfo.getBookID());
            //如果记录中 自带ID，则包含所有信息
            book.setBookTitle(bookInfo.getBookTitle());
            book.setBookAuthor(bookInfo.getBookAuthor());
            book.setBookAverageRating((int) bookInfo.getBookAverageRating());
        } else {
            book.setBookID(BookUrlUtil.generateBookId(file.getAbsolutePath().toLowerCase()));
            //如果记录中 没有ID，说明此书不包含关联信息，单机生成
            book.setBookTitle(fileName);
            book.setBookAuthor("匿名");
        }
        // A cover present at the target path wins over the cover URL that NetBookInfo reports.
        if (coverFile.exists()) {
            book.setBookCoverURL(coverFile.getAbsolutePath());
        } else {
            book.setBookCoverURL(bookInfo.getBookCoverURL());
        }
        book.setGroupId(0);
        bookDao.insertBook(book);
    }

    public BookGroup getGroup() {
        return group;
    }

}
