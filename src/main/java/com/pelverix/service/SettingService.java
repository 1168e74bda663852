/*
 * Keeps a long-lived background service for the reading app that saves books, read records and
 * reader styles posted to it as events, and fetches missing covers and book texts. The static
 * send… methods build BaseEvent objects addressed to serviceLocation and hand them to a
 * MessageSendListener; doExecuteEvent then matches the event code and calls the injected DAOs or
 * remote book service. Device identifiers, version data, language and device type are read lazily
 * and cached in static fields shared by every caller in the process. A single-thread scheduler
 * runs DeviceUpdateTask every five minutes, and a four-thread pool runs CoverDownloadTask jobs.
 * onDestroy stops that scheduler and starts the service again, and onCreate then reschedules the
 * task.
 */
package com.pelverix.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pelverix.account.AccountCache;

import api.BookService;
import api.UserApi;

import common.BookUrlUtil;
import common.DeviceIdGenerator;

import message.MessageStatistics;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseService;
import com.core.sdk.core.DoWhat;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.PhoneUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.db.ReaderStyleDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.model.UserFrom;
import com.pelverix.task.BookCacheManager;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.LoadBookListTask;
import com.pelverix.task.LoadErrorDeviceIDTask;
import com.pelverix.task.LoadUserTask;
import com.pelverix.task.MigrateOldVersionTask;
import com.pelverix.task.ReadProgressStore;
import com.pelverix.task.SyncAppConfigTask;
import com.pelverix.task.SyncConfigTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Service whose instance handles the events and DoWhat codes sent to it, while most of its static
 * helpers are usable without an instance.
 */
public class SettingService extends BaseService {

    /**
     * Period of the device upload schedule in seconds (300). DeviceUpdateTask also enforces its
     * own five-minute gap in milliseconds.
     */
    private static final long updateIntervalSeconds = 5 * 60;

    /**
     * Cached device id: initDeviceId fills it from storage or generates it, and getAppDeviceId
     * refreshes it when LoadErrorDeviceIDTask rejects it.
     */
    private static volatile String deviceId = null;

    private static volatile String deviceToken = null;

    private static volatile String versionName = null;

    private static volatile int versionCode = 0;

    /**
     * Hands out consecutive event codes in declaration order, starting at 170: EVENT_170 is 170,
     * MSG_BOOK_SAVE is 177, MSG_CLEAR_READ_RECORDS is 182, MSG_MESSAGE_HANDLE is 213,
     * MSG_LOGIN_SYNC is 216 and MSG_SCAN_PROGRESS is 236. Inserting, removing or reordering any
     * field below shifts every later code.
     */
    private final static AtomicInteger eventCodeCounter = new AtomicInteger(170);

    public final static int EVENT_170 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_171 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_172 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_173 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_174 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_175 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_176 = eventCodeCounter.getAndIncrement();

    /**
     * Private codes such as this one are created only by the send methods in this class and
     * handled in doExecuteEvent.
     */
    private final static int MSG_BOOK_SAVE = eventCodeCounter.getAndIncrement();

    private final static int MSG_READ_RECORD_SAVE = eventCodeCounter.getAndIncrement();

    private final static int MSG_READER_STYLE_SAVE = eventCodeCounter.getAndIncrement();

    public final static int EVENT_180 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_181 = eventCodeCounter.getAndIncrement();

    private final static int MSG_CLEAR_READ_RECORDS = eventCodeCounter.getAndIncrement();

    public final static int EVENT_183 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_184 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_185 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_186 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_187 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_188 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_189 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_190 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_191 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_192 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_193 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_194 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_195 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_196 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_197 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_198 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_199 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_200 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_201 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_202 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_203 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_204 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_205 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_206 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_207 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_208 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_209 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_210 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_211 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_212 = eventCodeCounter.getAndIncrement();

    public final static int MSG_MESSAGE_HANDLE = eventCodeCounter.getAndIncrement();

    public final static int EVENT_214 = eventCodeCounter.getAndIncrement();

    public final static int EVENT_215 = eventCodeCounter.getAndIncrement();

    public final static int MSG_LOGIN_SYNC = eventCodeCounter.getAndIncrement();

    public final static int EVENT_217 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_218 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_219 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_220 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_221 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_222 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_223 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_224 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_225 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_226 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_227 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_228 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_229 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_230 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_231 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_232 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_233 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_234 = eventCodeCounter.getAndIncrement();
    public final static int EVENT_235 = eventCodeCounter.getAndIncrement();

    public final static int MSG_SCAN_PROGRESS = eventCodeCounter.getAndIncrement();

    /**
     * Current upload task, replaced whenever the scheduler is rebuilt so that onDestroy can mark
     * the running one as stopped.
     */
    static DeviceUpdateTask deviceUpdateTask = null;

    /**
     * Stays null if no application instance existed when the class loaded, and onCreate then
     * schedules nothing, because it only rebuilds a scheduler that exists and is shut down.
     */
    static ScheduledExecutorService scheduler = null;

    private final String logTag = getClass().getSimpleName();

    /**
     * Target location stamped on every event built by the send methods below.
     */
    public final static Location serviceLocation = new Location(SettingService.class.getName());

    static {
        // Runs once at class load, so the application instance must already exist for the
        // scheduler to be created at all.
        Context c = SupperApplication.getInstance();
        if (c != null) {
            try {
                scheduler = Executors.newScheduledThreadPool(1);
                String currentProcessName = SupperApplication.getCurrentProcessName(c);
                // The upload task is scheduled only in the process whose name equals the package
                // name. Other processes of the app get a scheduler with nothing scheduled on it.
                if (c.getPackageName().equalsIgnoreCase(currentProcessName)) {
                    deviceUpdateTask = new DeviceUpdateTask();
                    // First run comes 60 seconds after class load, then every 300 seconds
                    // (updateIntervalSeconds is 5 * 60).
                    scheduler.scheduleAtFixedRate(deviceUpdateTask, 60, updateIntervalSeconds, TimeUnit.SECONDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onDestroy shut the scheduler down and started the service again: the device upload
        // task is scheduled anew, as at class load.
        if (scheduler != null && scheduler.isShutdown()) {
            scheduler = Executors.newScheduledThreadPool(1);
            deviceUpdateTask = new DeviceUpdateTask();
            scheduler.scheduleAtFixedRate(deviceUpdateTask, 60, updateIntervalSeconds, TimeUnit.SECONDS);
        }
        // Queues this DoWhat code on each service creation. doExecuteDoWhat answers it by calling
        // downloadMissingBooks.
        DoWhat doWhat=new DoWhat(1517871);
        submitDoWhat(doWhat);
    }

    @Override
    public void onDestroy() {
        try {
            // setStopped makes a pending run return before it uploads anything, and shutdown lets
            // onCreate detect that the scheduler needs rebuilding.
            if (scheduler != null && deviceUpdateTask != null) {
                deviceUpdateTask.setStopped(true);
                deviceUpdateTask.cancel();
                scheduler.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the service is started again even if stopping the scheduler
            // throws. The new instance's onCreate then reschedules the upload task.
            startService(new Intent(this, SettingService.class));
        }
        super.onDestroy();
    }

    @Override
    protected void doCreate() {
        // Starts the background tasks first, then fills the static caches of device id, token,
        // subscriber id, IMEI, MAC address and version, and finally the package list. Later static
        // getters return these cached values.
        runStartupTasks(this);
        initDeviceId();
        initDeviceToken();
        getSubscriberId();
        getImei();
        getLocalMac();
        loadVersionCode();
        collectAppPackages(this);
    }

    @Override
    protected void doDestroy() {
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Passes START_STICKY to BaseService in place of the flags the system delivered, and
        // returns whatever BaseService returns.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Override
    protected void doExecuteEvent(BaseEvent event) {
        super.doExecuteEvent(event);
        if (event != null) {
            // Each branch casts getData or getExtra to the type its send method put there. The
            // book, read record and reader style branches catch their own exceptions, so one bad
            // event does not stop the others.
            if (event.getWhat() == MSG_BOOK_SAVE) {
                try {
                    Book book = (Book) event.getData();
                    if (book != null) {
                        Book dBook = bookDao.getBook(book.getBookID());
                        // Keeps the group the stored copy of the book already has. For example, a
                        // stored group of 3 overrides an incoming group of 0, while a stored group
                        // of 0 or -1, or no stored book, leaves the incoming group as it is.
                        int group = -1;
                        if (dBook != null) {
                            group = dBook.getGroupId();
                        }
                        if (group > 0) {
                            book.setGroupId(group);
                        }
                        bookDao.saveBook(book);
                        // Refreshes the group the book was finally saved under, which may be the
                        // stored one.
                        SupperActivity.refreshBookGroup(book.getGroupId());
                    }
                } catch (Exception e) {
                    LogUtil.e(logTag, "Book Save Exception:", e);
                }
            } else if (event.getWhat() == MSG_READ_RECORD_SAVE) {
                try {
                    ReadRecord rr = (ReadRecord) event.getData();
                    readRecordDao.save(rr);
                    // Asks the bookshelf to refresh after every saved record, so read progress
                    // shows up without a reload.
                    BookShelfFragment.refresh(null, -1, this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.getWhat() == MSG_READER_STYLE_SAVE) {
                try {
                    ReaderStyle rs = (ReaderStyle) event.getData();
                    readerStyleDao.save(rs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.getWhat() == MSG_CLEAR_READ_RECORDS) {
                try {
                    readRecordDao.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (event.getWhat() == MSG_MESSAGE_HANDLE) {
                try {
                    // Reads the two keys that sendMessageHandleEvent writes. Any failure, such as
                    // a missing map, is ignored without logging.
                    HashMap<String, String> extra = (HashMap<String, String>) event.getExtra();
                    String msgId = extra.get("msgId");
                    String handType = extra.get("handType");
                    MessageStatistics.reportHandle(msgId, handType);
                } catch (Exception e) {
                }
            }else if(event.getWhat() == MSG_LOGIN_SYNC){
                // Cleared before the credentials are checked, so a sync with an empty uid or pwd,
                // or a failed fetch, leaves the cache empty.
                BookCacheManager.reset();

                String uid= (String) event.getExtra().get("uid");
                String pwd= (String) event.getExtra().get("pwd");

                if(StringUtil.isNotEmpty(uid)&&StringUtil.isNotEmpty(pwd)){
                    List<Book> bList=null;
                    try {
                        // A failed request is swallowed and leaves bList null, which skips the
                        // loop below.
                        bList=bookRemoteService.getUserBooks(uid,pwd,1);
                    }catch (Exception e){
                    }
                    if(bList!=null&&bList.size()>0){
                        for(Book b:bList){
                            BookCacheManager.addBook(b.getBookID());
                        }
                    }
                }

            }

        }
    }

    @Override
    protected void doExecuteDoWhat(DoWhat what) {
        super.doExecuteDoWhat(what);
        // Only the code queued in onCreate is handled here. Other codes are left to BaseService.
        if(what.getWhat()==1517871){
            try {
                downloadMissingBooks();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public static String getAppDeviceId() {
        // A rejected id triggers a full reinitialisation, which may generate and persist a new id.
        // An accepted id is returned as it is.
        if (LoadErrorDeviceIDTask.isErrorDeviceId(SettingService.deviceId)) {
            initDeviceId();
        } else {
            return SettingService.deviceId;
        }

        return SettingService.deviceId;
    }


    private static void initDeviceId() {
        deviceId = UserUtil.getSavedDeviceId();
        // Regenerates the id when the saved one is empty or rejected, and saves the new one so
        // later starts read it back.
        if (StringUtil.isEmpty(deviceId) || LoadErrorDeviceIDTask.isErrorDeviceId(deviceId)) {
            deviceId = DeviceIdGenerator.generateDeviceId();
            UserUtil.saveDeviceId(deviceId);
        }
    }


    public static String getDeviceToken() {

        // Lazily filled, so the first caller may trigger storage reads and token generation.
        if (StringUtil.isNotEmpty(deviceToken)) {
            return deviceToken;
        } else {
            initDeviceToken();
        }

        return deviceToken;
    }

    private static void initDeviceToken() {
        deviceToken = UserUtil.getSavedDeviceToken();
        // A newly generated token is persisted at once, so it stays stable across restarts.
        if (StringUtil.isEmpty(deviceToken)) {
            deviceToken = DeviceIdGenerator.generateDeviceToken();
            UserUtil.saveDeviceToken(deviceToken);
        }
    }


    private void loadVersionCode() {
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            // Storing the code before calling getVersionName makes the cached name derive from it
            // rather than from a fresh package lookup.
            versionCode = packInfo.versionCode;
            getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 由版本号生成带点的版本名
     *
     * @return
     */
    public static String getVersionName() {
        if (StringUtil.isNotEmpty(versionName)) {
            return versionName;
        }
        // Inserts dots by digit count. For example, 512 becomes "5.12", 1234 becomes "1.23.4" and
        // 12345 becomes "12.34.5", while any other length, such as 0 or 123456, is used unchanged.
        // The first non-empty result is cached and never recomputed.
        String verName = String.valueOf(getVersionCode());
        try {
            if (verName.length() == 3) {
                versionName = verName.substring(0, 1) + "." + verName.substring(1);
            } else if (verName.length() == 4) {
                versionName = verName.substring(0, 1) + "." + verName.substring(1, 3) + "." + verName.substring(3);
            } else if (verName.length() == 5) {
                versionName = verName.substring(0, 2) + "." + verName.substring(2, 4) + "." + verName.substring(4);
            } else {
                versionName = verName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            versionName = verName;
        }
        return versionName;
    }



    /**
     * 获取版本号
     *
     * @return
     */
    public static int getVersionCode() {
        // Falls back to a package lookup while no code is cached. That lookup result is not
        // stored, so every such call repeats it.
        if (versionCode != 0) {
            return versionCode;
        }
        return readVersionCode(SupperApplication.getInstance());
    }

    /**
     * 获取应用的版本名称，读取失败时返回 0.1
     *
     * @return
     */
    public static String getAppVersionName(Context context) {
        if (null == context) {
            context = SupperApplication.getInstance();
        }
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        // Returned when the package lookup fails. If the lookup succeeds, the manifest versionName
        // is returned as it is.
        String version = "0.1";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }


    public static int readVersionCode(Context context) {
        // Stays 0 when the lookup throws, so callers compare against 0 to tell that it failed.
        int code = 0;
        String pkName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        PackageInfo spi;
        try {
            spi = pm.getPackageInfo(pkName, 0);
            code = spi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public static void sendBookSaveEvent(Book book, MessageSendListener listener) {
        // The listener decides how the event travels. This method only builds it with the book as
        // its data.
        BaseEvent event = new BaseEvent(serviceLocation, MSG_BOOK_SAVE);
        event.setData(book);
        listener.sendEvent(event);
    }



    public static void sendReadRecordEvent(ReadRecord rr, MessageSendListener listener) {
        // Overwrites the record's user id with the logged-in user before sending, which also
        // changes the caller's object.
        rr.setUserId(SupperApplication.getLoginUserId());
        BaseEvent event = new BaseEvent(serviceLocation, MSG_READ_RECORD_SAVE);
        event.setData(rr);
        listener.sendEvent(event);
    }

    /**
     * 发送消息处理事件
     *
     * @param msgId
     * @param handType
     * @param listener
     */
    public static void sendMessageHandleEvent(String msgId, String handType, MessageSendListener listener) {
        // Both values travel in the extras map under the keys "msgId" and "handType", which the
        // MSG_MESSAGE_HANDLE branch reads back.
        BaseEvent event = new BaseEvent(serviceLocation, MSG_MESSAGE_HANDLE);
        HashMap<String, String> exData = new HashMap<>();
        exData.put("msgId", msgId);
        exData.put("handType", handType);
        event.setExtra(exData);
        listener.sendEvent(event);
    }

    public static void saveReadProgress(String bid, int idx, int idxCount) {
        String userId = SupperApplication.getLoginUserId();

        // Stores the progress locally through ReadProgressStore and also sends a save event, so
        // the record reaches the database on the service side.
        ReadRecord rr = ReadRecord.create(bid);
        rr.setUserId(userId);
        rr.setChapterIndex(idx);
        // The raw idx is already stored as the chapter index. Only the percentage uses the clamped
        // value, so a negative index counts as chapter 1.
        if (idx < 0) {
            idx = 1;
        }
        // The divisor is the larger of idx and idxCount, which caps the result at 100. For
        // example, 5 of 20 gives 25.0, 30 of 20 gives 100.0 and -1 of 10 gives 10.0. Both values
        // being 0 divides 0 by 0 and gives NaN.
        float per = idx * 100.0f / (idxCount < idx ? idx :idxCount);
        rr.setReadPercent(per);
        ReadProgressStore.save(bid, rr);
        SettingService.sendReadRecordEvent(rr, BaseApplication.getDefaultMessageSender());
    }

    public static void sendReaderStyleEvent(ReaderStyle rs, MessageSendListener listener) {
        BaseEvent event = new BaseEvent(serviceLocation, MSG_READER_STYLE_SAVE);
        event.setData(rs);
        listener.sendEvent(event);
    }

    public static void sendClearReadRecordsEvent(MessageSendListener listener) {
        BaseEvent event = new BaseEvent(serviceLocation, MSG_CLEAR_READ_RECORDS);
        listener.sendEvent(event);
    }

    public static void sendLoginSyncEvent(MessageSendListener listener,String uid,String pwd) {
        // The account cache is reset on the calling thread before the event is queued, while the
        // book cache is reset later in doExecuteEvent.
        AccountCache.reset();
        BaseEvent event = new BaseEvent(serviceLocation, MSG_LOGIN_SYNC);
        HashMap<String, String> exData = new HashMap<>();
        exData.put("uid", uid);
        exData.put("pwd", pwd);
        event.setExtra(exData);
        listener.sendEvent(event);
    }

    /**
     * Fields are filled by injection, and the event and DoWhat handlers use them without null
     * checks.
     */
    @Inject
    BookDao bookDao;

    @Inject
    ReadRecordDao readRecordDao;

    @Inject
    ReaderStyleDao readerStyleDao;

    @Inject
    BookService bookRemoteService;

    /**
     * Fetches one book's cover when the local file is missing or shorter than 10 bytes, then
     * starts a full download of the book when its local text has 10 or fewer characters.
     */
    private static class CoverDownloadTask implements Runnable {
        private CoverDownloadTask(Book book) {
            this.book = book;
        }

        Book book = null;

        @Override
        public void run() {
            String localPath = PathUtil.getCoverPath(book);
            File cf = new File(localPath);
            // Uses the cover URL of the book record returned by the server, not the local one.
            if (!cf.exists() || cf.length() < 10) {
                try {
                    Request request = OKHttpUtil.buildRequest(book.getGenericBookCoverURL(), HttpUtil.Method.GET, null, null);
                    Response response = (Response) OKHttpUtil.execute(request, null);
                    if (response != null && response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        InputStream inputStream = responseBody.byteStream();
                        // Writes to a temporary file beside the cover and renames it only when it
                        // is non-empty, so an empty download never takes the cover's place.
                        String tmpFilePath = localPath + "_tmp_abc101";
                        IOUtil.saveFileForInputStream(tmpFilePath, inputStream);
                        File tmFile = new File(tmpFilePath);
                        if (tmFile.exists() && tmFile.length() > 0) {
                            tmFile.renameTo(new File(localPath));
                        }
                    }
                    // Closes the response on both success and HTTP failure. An exception thrown
                    // before this point skips the close.
                    if (response != null) {
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String bookTxtStr = BookUrlUtil.readBookText(book.getBookURL());
            // A book text of 10 characters or fewer (as downloadMissingBooks selects) starts a full
            // download, independent of whether the cover was fetched.
            if (bookTxtStr == null || bookTxtStr.trim().length() <= 10) {
                try {
                    BookDownloadRoboTask.startDownload(book);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Collects the ids of local books whose cover file is missing or empty or whose text has 10 or
     * fewer characters. It then asks the server for those books and queues a CoverDownloadTask for
     * each result.
     */
    private void downloadMissingBooks() {
        List<Book> books = null;
        try {
            books = bookDao.getAllBooks();
        } catch (Exception e) {
            books = null;
            e.printStackTrace();
        }
        // Returns quietly when the DAO throws or there are no books.
        if (books == null || books.size() == 0) {
            return;
        }
        StringBuffer bids = new StringBuffer();
        for (int i = 0; i < books.size(); i++) {
            Book b = books.get(i);
            String localPath = PathUtil.getCoverPath(b);
            File cf = new File(localPath);
            String bookTxtStr = BookUrlUtil.readBookText(b.getBookURL());
            // A book is selected by either condition, so a book with a cover but no text still
            // gets a task, and the task checks each part again.
            if (!cf.exists() || cf.length() <= 0 || (bookTxtStr == null || bookTxtStr.trim().length() <= 10)) {
                // Joins the ids with ":::", giving for example "12:::57:::90" for three books.
                if (bids.length() > 0) {
                    bids.append(":::");
                }
                bids.append(b.getBookID());
            }
        }
        if (bids.length() == 0) {
            return;
        }
        //如果没有wifi不下载
        if (!NetworkUtil.isWifi(this)) {
            return;
        }
        // Runs only on Wi-Fi. A null or empty server answer ends the pass with nothing queued.
        try {
            List<Book> serverBooks = null;
            try {
                serverBooks = bookRemoteService.getBooksByIds(bids.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (serverBooks == null || serverBooks.size() == 0) {
                return;
            }
            for (Book book : serverBooks) {
                // Tasks run on the shared four-thread pool, and calls from later service creations
                // add to the same queue.
                downloadExecutor.execute(new CoverDownloadTask(book));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filled by collectAppPackages during doCreate. Until then getAppPackageCount reports 0.
     */
    private static List<String> appPackages = null;

    public static String getSubscriberId() {
        // Read once. An exception, a null value or a blank value all become "", which is not null,
        // so the phone is never queried again in this process.
        if (subscriberId == null) {
            try {
                subscriberId = PhoneUtil.getSubscriberId(SupperApplication.getInstance());
            } catch (Exception e) {
                //ignore
                subscriberId = "";
            }
        }
        if (subscriberId == null || subscriberId.trim().length() == 0) {
            subscriberId = "";
        }
        return subscriberId;
    }

    private static String subscriberId = null;

    public static String getImei() {
        if (imei == null) {
            try {
                imei = PhoneUtil.getIMEI(SupperApplication.getInstance());
            } catch (Exception e) {
                imei = "";
            }
        }
        // Any value that fails validation is replaced by "", and "" is then cached like a real
        // IMEI, so the lookup is not retried.
        if (!DeviceIdGenerator.isValidImei(imei)) {
            imei = "";
        }
        return imei;
    }

    private static String imei = null;

    private static void collectAppPackages(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pls = pm.getInstalledPackages(0);
        // The list is created once and filled anew on each call.
        if (appPackages == null) {
            appPackages = new ArrayList<>();
        } else {
            appPackages.clear();
        }
        for (PackageInfo pi : pls) {
            String pkName = pi.packageName;
            // Counts packages whose name starts with "com.pelverix", ignoring case. The check is a
            // plain prefix test, so "com.pelverix.b2" matches and so would any longer name sharing
            // that start.
            if (pkName.length() >= "com.pelverix".length()) {
                if (pkName.substring(0, "com.pelverix".length()).equalsIgnoreCase("com.pelverix")) {
                    appPackages.add(pi.packageName);
                }
            }
        }

    }

    public static int getAppPackageCount() {
        // Reflects the most recent collectAppPackages call, which here is the one in doCreate.
        return appPackages == null ? 0 : appPackages.size();
    }

    private static void runStartupTasks(Context context) {
        new SyncAppConfigTask(context) {
            @Override
            protected boolean showLoading() {
                return false;
            }
        }.execute();
        loadUser(context);
        new LoadBookListTask(context, true) {
        }.execute();
        new SyncConfigTask(context) {
            @Override
            protected boolean showLoading() {
                return false;
            }
        }.execute();
        // Runs the migration task only while the installed version code is below 511. A failed
        // lookup returns 0 and therefore also runs it.
        if (readVersionCode(context) < 511) {
            new MigrateOldVersionTask(context) {
                @Override
                protected boolean showLoading() {
                    return false;
                }
            }.execute();
        }
    }

    private static void loadUser(Context context) {
        new LoadUserTask(context, true) {
            @Override
            protected void onSuccess(User user) throws Exception {
                super.onSuccess(user);
                if (user != null) {
                    if (getUserFrom() == UserFrom.Server) {
                    }
                    if (!user.isTempUser()) {
                    }
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Exceptions end in this override, which neither calls super nor rethrows.
                if (!(e instanceof UserNeverLoginedException)) {
                }
            }
        }.execute();
    }

    /**
     * Serialises runs of DeviceUpdateTask, including runs of an old and a new task after the
     * scheduler is rebuilt.
     */
    private final static Object updateLock = new Object();

    private static class DeviceUpdateTask extends TimerTask {

        /**
         * Set by onDestroy. It is checked only after both upload timestamps have been updated.
         */
        private boolean stopped = false;

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void run() {
            synchronized (updateLock) {
                if (AppContast.isDebugModel()) {
                    LogUtil.e(SettingService.class.getSimpleName(), "UpdateDeviceTimerTask exec");
                }
                long currentTime = System.currentTimeMillis();
                // Both gaps must be at least 300000 ms: the in-memory lastUpdateTime and the
                // persisted upload time. A persisted upload two minutes old therefore skips this
                // run even in a fresh process.
                if ((currentTime - lastUpdateTime) >= 5 * 60 * 1000 && (currentTime - UserUtil.getLastDeviceUploadTime()) >= 5 * 60 * 1000) {
                    lastUpdateTime = currentTime;
                    UserUtil.setLastDeviceUploadTime(currentTime);
                    // Timestamps are written before this check and before the upload, so a stopped
                    // or failed attempt still counts as an upload for the next five minutes.
                    if (stopped) return;
                    Context context = SupperApplication.getInstance();
                    String pkName = SettingService.getTopPackageName(context);
                    // Uploads only while this app's own package is the top running task. An empty
                    // result from getTopPackageName, such as after a SecurityException, skips the
                    // upload.
                    if (StringUtil.isNotEmpty(pkName) && pkName.equals(context.getPackageName())) {
                        try {
                            UserApi userApi = new UserApi();
                            int userId = UserUtil.getUserId();
                            boolean jgUpload = UserUtil.isJgUpload();
                            boolean uploadSuc = userApi.updateDeviceToken(userId, jgUpload);
                            if (AppContast.isDebugModel()) {
                                LogUtil.e(SettingService.class.getSimpleName(), "uploadSuc=" + uploadSuc);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.e(SettingService.class.getSimpleName(), "UpdateDeviceTimerTask:", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cached MAC address. "" marks that no valid address was found, and getLocalMac does not retry
     * it; only a direct call to initLocalMac does.
     */
    private static volatile String localMac = null;

    /**
     * 获取本机物理地址
     *
     * @return
     */
    public static String getLocalMac() {
        if (localMac == null) {
            initLocalMac();
        }
        return localMac;
    }

    /**
     * 初始化本机物理地址
     */
    public static void initLocalMac() {
        String tempLocalMac = UserUtil.getSavedMac();
        // Prefers a saved address that still passes validation, and avoids reading Wi-Fi on every
        // start.
        if (DeviceIdGenerator.isValidMac(tempLocalMac)) {
            localMac = tempLocalMac;
        } else {
            // Without an application instance the saved value is validated a second time, so an
            // invalid saved address ends as "".
            if (SupperApplication.getInstance() != null) {
                tempLocalMac = NetworkUtil.getLocalMacAddressFromWifi(SupperApplication.getInstance());
            }

            if (DeviceIdGenerator.isValidMac(tempLocalMac)) {
                localMac = tempLocalMac;
                UserUtil.saveMac(tempLocalMac);
            } else {
                // A non-null empty value stops getLocalMac from calling initLocalMac again.
                localMac = "";
            }
        }
    }

    public static int getChannelType() {
        Context context = SupperApplication.getInstance();
        if (context != null) {
            String pn = context.getPackageName();
            pn = StringUtil.toLowerCase(pn);
            // The package name is lower-cased before the exact comparisons below. Any package not
            // listed returns -1, while a missing application instance returns 0, the same value as
            // "com.pelverix".
            int channelType = -1;

            if("com.pelverix".equals(pn)){
                channelType = 0;
            }else if("com.pelverix.b2".equals(pn)){
                channelType = 1;
            }else if("com.pelverix.b4".equals(pn)){
                channelType = 2;
            }else if("com.ireaderchunse".equals(pn)){
                channelType = 3;
            }else if("com.pelverix.m3".equals(pn)) {
                channelType = 4;
            }else if("com.pelverix.m2".equals(pn)) {
                channelType = 5;
            }else if("com.pelverix.b6".equals(pn)){
                channelType = 6;
            }else if("com.pelverix.b5".equals(pn)) {
                channelType = 7;
            }else if("com.pelverix.xsmfdq".equals(pn)) {
                channelType = 9;
            }else if("com.pelverix.xsmfyd".equals(pn)) {
                channelType = 10;
            }else if("com.pelverix.cartoon".equals(pn)) {
                channelType = 11;
            }
            return channelType;
        }
        return 0;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        // Caches the language code of the default locale at the first call, so later locale
        // changes are not reflected until the process restarts.
        if (StringUtil.isEmpty(language)) {
            Locale cL = Locale.getDefault();
            if (cL != null) {
                language = cL.getLanguage();
            }
        }
        return language;
    }

    public static String getDeviceType() {
        if (StringUtil.isEmpty(deviceType)) {
            boolean isTab = false;
            try {
                // An exception during the tablet check counts as a phone, so the cached type
                // becomes "Android".
                isTab = ScreenUtil.isTablet(SupperApplication.getInstance());
            }catch (Exception e){
                e.printStackTrace();
            }

            // 是平板
            if (isTab) {
                deviceType = "AndroidPad";
            } else {
                deviceType = "Android";
            }
        }
        return deviceType;
    }

    private static volatile String language = null;

    private static volatile String deviceType = null;

    /**
     * Time of the last upload attempt in this process. It is shared by all DeviceUpdateTask
     * instances, since the field is static.
     */
    private static volatile long lastUpdateTime = 0;

    /**
     * 获取栈顶应用的包名
     *
     * @param context
     * @return
     */
    public static String getTopPackageName(Context context) {
        String topPackageName = "";
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the top task is requested. An empty result, or a SecurityException, leaves the
            // default "".
            List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
            if (rti != null && rti.size() > 0) {
                topPackageName = rti.get(0).topActivity.getPackageName();
            }
        }catch (SecurityException e){
            e.printStackTrace();
        }

        return topPackageName;
    }

    /**
     * Names pool threads "POOL-COVER#1", "POOL-COVER#2" and so on, counting from 1 across the life
     * of the process.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "POOL-COVER#" + counter.getAndIncrement());
        }
    };

    /**
     * Core and maximum size are both 4, with an unbounded queue, so at most four downloads run at
     * once and the rest wait in the queue. The 10-second keep-alive only affects threads above the
     * core size, and there are none here.
     */
    private static final ThreadPoolExecutor downloadExecutor = new ThreadPoolExecutor(4, 4, 10, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
}
