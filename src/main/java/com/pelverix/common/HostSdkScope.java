/*
 * Bridges calls from a web page in a WebView to native app actions, and reports results back by
 * running the page's host_sdk success, error or cancel callbacks through onJsCallback. Each public
 * static method takes the calling WebView and uses its context to start activities, reach system
 * services or cast to the hosting activity. Simple calls start a page or store a value at once.
 * Book calls chain background tasks, such as a local lookup, a fetch by ids, then a download,
 * import or save, with each step started from the previous step's success handler. Batch downloads
 * share the static downLoadMap: downloadBook clears it, the download watcher and the import task
 * fill it, and checkCallbackJs reads it to report once no id is pending.
 */
package com.pelverix.common;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebView;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskType;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookSearchActivity;
import com.pelverix.activity.LoginActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.PersonalityRecommendCustomActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.ShareHelper;
import com.pelverix.activity.SpecialBookDetailsActivity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.model.Special;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.AddBooksByIdsTask;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.BookGroupTask;
import com.pelverix.task.BookImportTask2;
import com.pelverix.task.BookMapTask;
import com.pelverix.task.BookSaveTask;
import com.pelverix.task.CreateBookGroupTask;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.ThemeColorUtil;
import com.pelverix.util.UserUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: HostSdk
 */
public class HostSdkScope {

    private static final String TAG = HostSdkScope.class.getSimpleName();

    /**
     * Holds the last of the login, recharge, VIP or custom-category flows started from the page.
     * It starts as none and is only ever reassigned by those four methods.
     */
    public static PUSH_TYPE mType = PUSH_TYPE.none;

    public enum PUSH_TYPE {
        none,
        login,
        recharge,
        vip,
        custom_category;
    }

    /**
     * Status 1 maps to successCallback, 0 to errorCallback and -1 to cancelCallback. Any other
     * status runs nothing in the page. The message is escaped first and placed inside single
     * quotes, so it reaches the page as one JavaScript string argument.
     */
    public static void onJsCallback(WebView webView, int status, String msg) {
        String escaped = escapeJs(msg);
        switch (status) {
            case 1:
                webView.loadUrl("javascript:host_sdk.successCallback('" + escaped
                        + "')");
                break;
            case 0:
                webView.loadUrl("javascript:host_sdk.errorCallback('" + escaped
                        + "')");
                break;
            case -1:
                webView.loadUrl("javascript:host_sdk.cancelCallback('" + escaped
                        + "')");
                break;
        }
    }

    // 转义消息，避免其中的引号或反斜杠破坏拼出的js语句
    private static String escapeJs(String msg) {
        // A null message becomes the bare word null, which sits inside the quotes, so the page
        // receives the text "null" and not a null value.
        if (msg == null) {
            return "null";
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, it's becomes it\'s, and a real newline becomes the two
        // characters \n, which keeps the javascript: URL on one valid statement.
        return msg.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * <p>
     * 1
     * </p>
     * 分享 title：分享标题 content：分享描述内容 iconUrl： 分享小图标地址 imageUrl：
     * 分享图片地址 targetUrl： 分享的目标地址
     */
    public static void share(final WebView webView, String title,
            String content, String iconUrl, String imageUrl, String targetUrl) {
        // The WebView's context must be an Activity, because ShareHelper is built from it. Any
        // other context makes this cast throw.
        ShareHelper shareHelper = new ShareHelper((Activity) webView
                .getContext(), false);
        // The page hears back only through these two callbacks: success passes the chosen
        // SHARE_MEDIA name with status 1, and failure passes an empty message with status 0. Both
        // release the helper once the result is known.
        shareHelper.setShareInfo(title, content, iconUrl, imageUrl, targetUrl,
                new ShareCallback() {
                    @Override
                    public void onShareFailed(ShareHelper shareHelper) {
                        onJsCallback(webView, 0, "");
                        shareHelper.release2();
                    }

                    @Override
                    public void onShareSuccess(SHARE_MEDIA media, ShareHelper shareHelper) {
                        onJsCallback(webView, 1, media.name());
                        shareHelper.release2();
                    }
                });
        shareHelper.show2();
    }

    /**
     * <p>
     * 2
     * </p>
     * 获取信息
     */
    public static void getInfo(WebView webView) {
        // Starts from the app's common request parameters and adds theme colours, user state,
        // device and version details, then sends everything to the page as a single JSON object.
        Map<String, String> res = AppHelpers.ApiClient.getCommonParams();
        try {
            int bgInt = ThemeColorUtil.getBackgroundColor();
            int textColor = ThemeColorUtil.getTextColor();
            String bgColor = Integer.toHexString(bgInt);
            String txtColor = Integer.toHexString(textColor);
            // An ARGB colour prints as eight hex digits, so the alpha pair is cut off. For
            // example, 0xFFFFFFFF gives "ffffffff", which becomes "ffffff" and is sent as
            // "#ffffff". A colour whose hex text is exactly six digits is kept as it is.
            bgColor = bgColor.length() != 6 ? bgColor.substring(2) : bgColor;
            txtColor = txtColor.length() != 6 ? txtColor.substring(2)
                    : txtColor;
            res.put("bgColor", "#" + bgColor);
            res.put("txtColor", "#" + txtColor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isTempUser defaults to "-1" when there is no user. With a user it becomes "0" for a
        // temporary user and "1" otherwise, and userId is added only in that case.
        res.put("isTempUser", "-1");
        User user = UserUtil.getUser();
        if (user != null) {
            res.put("userId", user.getUserID());
            res.put("isTempUser", user.isTempUser() ? "0" : "1");
        }
        // Concatenating with "" turns whatever getPerfId returns into its string form, so any
        // value type ends up as text in the map.
        String hobbyId = UserUtil.getPerfId() + "";
        res.put("hobbyId", hobbyId);
        String pushToken = SupperApplication.getPushAgent()
                .getRegistrationId();
        res.put("appTypeCode", String
                .valueOf(SettingService.getChannelType()));
        res.put("pushToken", pushToken);
        res.put("version", SettingService.getVersionName());
        res.put("osver", android.os.Build.VERSION.RELEASE);
        res.put("phoneName", android.os.Build.MODEL);
        try {
            // If JSON conversion throws, the page gets an error callback with a fixed message
            // instead of the data.
            onJsCallback(webView, 1, GsonUtil.getGson().toJson(res));
        } catch (Exception e) {
            e.printStackTrace();
            onJsCallback(webView, 0, "to json error!");
        }
    }

    /** <p>3</p> 打开书籍 */
    public static void openBook(WebView webview, String bookId) {
        if (StringUtil.isEmpty(bookId)) {
            onJsCallback(webview, 0, "书籍信息获取失败(id is null)!");
        } else {
            handOpenBook(webview.getContext(), bookId, webview);
        }
    }

    /**
     * Opens a single book in three stages. A local lookup comes first; if the book is missing, a
     * fetch by id follows; then a free online download runs, and the details page opens either
     * when the download finishes in its paused state or when it cannot be auto-downloaded.
     */
    private static void handOpenBook(Context context, final String bookId,
            final WebView webview) {
        List<String> bookIds = new ArrayList<>();
        bookIds.add(bookId);
        new BookMapTask(context, bookIds) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                handleBookMap((Map<String, Book>) t);
            }

            protected void handleBookMap(Map<String, Book> bookMap)
                    throws Exception {
                super.onSuccess(bookMap);
                // A null map, or a map without this id, means the book is not known locally, so it
                // is fetched by id before it can be opened.
                if (bookMap == null || !bookMap.containsKey(bookId)) {
                    new AddBooksByIdsTask(getContext(), bookId) {
                        @Override
                        protected void onSuccess(Object t) throws Exception {
                            handleBooks((List<Book>) t);
                        }

                        protected void handleBooks(List<Book> books)
                                throws Exception {
                            super.onSuccess(books);
                            // An empty fetch result ends the chain quietly: no page opens and the
                            // web page gets no callback.
                            if (books == null || books.size() == 0) {
                                return;
                            }
                            for (Book book : books) {
                                // Each fetched book gets its own download task with empty extra
                                // arguments. The task object is final so that it can be flagged
                                // before it runs.
                                final DownloadOnLineFreeBookTask task = new DownloadOnLineFreeBookTask(
                                        getContext(), book, "", "") {
                                    @Override
                                    protected void onSuccess(Object t)
                                            throws Exception {
                                        handleResult((Boolean) t);
                                    }

                                    // The details page opens on success only while the task still
                                    // reports paused. The task is set paused just before execute,
                                    // so this holds unless the task changes that flag itself.
                                    protected void handleResult(Boolean result)
                                            throws Exception {
                                        if (isPaused()) {
                                            BookDetailsActivity.open(getBook(),
                                                    getContext());
                                        }
                                    }

                                    @Override
                                    protected void onException(Exception ex)
                                            throws RuntimeException {
                                        // A book that cannot be auto-downloaded still opens its
                                        // details page. Any other failure goes to the base handler
                                        // and shows a retry toast, but the web page gets no
                                        // callback.
                                        if (ex instanceof NotCanAutoDownloadException) {
                                            BookDetailsActivity.open(getBook(),
                                                    getContext());
                                        } else {
                                            super.onException(ex);
                                            ToastUtil.show(getContext(),
                                                    "打开失败，请点击重试!");
                                        }
                                    }
                                };
                                // The paused flag must be set before execute, because handleResult
                                // checks it to decide whether to open the details page.
                                task.setPaused(true);
                                task.execute();
                            }
                        }

                        @Override
                        protected void onException(Exception e)
                                throws RuntimeException {
                            super.onException(e);
                            // A failed fetch by id is the only stage of this chain that reports an
                            // error back to the page, using the exception message.
                            onJsCallback(webview, 0, e.getMessage());
                        }

                        @Override
                        protected boolean showLoading() {
                            return false;
                        }
                    }.execute();
                } else {
                    // When the book is already known locally, its details page opens at once and
                    // no task is started.
                    BookDetailsActivity.open(bookMap.get(bookId), getContext());
                }
            }
        }.execute();
    }

    /** <p>4</p> 打开书单 */
    public static void openBookList(WebView webview, String seriesId) {
        // The id is wrapped in a Special with a fixed display name before the list page is
        // started.
        if (StringUtil.isEmpty(seriesId)) {
            onJsCallback(webview, 0, "书籍信息获取失败(seriesId is null)!");
        } else {
            Context context = webview.getContext();
            context.startActivity(BookListActivity.createIntent(context, new Special(
                    seriesId, "专题列表")));
        }
    }

    /**
     * <p>
     * 5
     * </p>
     * 搜索书籍
     */
    public static void searchBook(WebView webview, String keywords) {
        Context context = webview.getContext();
        // With no keywords the plain search page opens. Otherwise the search page starts with the
        // keywords already filled in.
        if (StringUtil.isEmpty(keywords)) {
            context.startActivity(BookSearchActivity.createIntent(context));
        } else {
            context.startActivity(BookSearchActivity.createSearchIntent(context, keywords));
        }
    }

    /**
     * <p>
     * 6
     * </p>
     * 显示搜索页
     */
    public static void showSearch(WebView webview) {
        Context context = webview.getContext();
        context.startActivity(BookSearchActivity.createIntent(context));
    }

    /**
     * <p>
     * 7
     * </p>
     * 显示书籍详情 必填：书籍id
     * */
    public static void showBookDetail(WebView webView, String bookId) {
        if (StringUtil.isEmpty(bookId)) {
            onJsCallback(webView, 0, "show book detail error:bookId is error!");
        } else {
            Context context = webView.getContext();
            // The book id is passed with an empty second argument and this class's simple name as
            // the third.
            context.startActivity(BookDetailsActivity.createIntent(context, bookId, "",
                    HostSdkScope.class.getSimpleName()));
        }
    }

    /**
     * <p>
     * 8
     * </p>
     * 充值
     */
    public static void recharge(WebView webView) {
        Context context = webView.getContext();
        context.startActivity(new Intent(context,R1Activity.class));
        // The recharge page is started first and mType is set after it.
        mType = PUSH_TYPE.recharge;
    }

    /**
     * <p>
     * 9
     * </p>
     * 登录
     */
    public static void login(WebView webView) {
        Context context = webView.getContext();
        context.startActivity(LoginActivityNew.createIntent(context));
        mType = PUSH_TYPE.login;
    }

    /**
     * <p>
     * 10
     * </p>
     * 打开页面，当前为空实现
     */
    public static void openPage(WebView webView, String url) {

    }

    /**
     * <p>
     * 11
     * </p>
     * 退出，结束当前Activity
     */
    public static void exit(WebView webview) {
        // Throws if the WebView's context is not an Activity. Otherwise it finishes whatever
        // activity hosts the page.
        Activity activity = (Activity) webview.getContext();
        activity.finish();
    }

    /**
     * <p>
     * 12
     * </p>
     * 设置关闭按钮是否显示 参数：是否显示 boolean
     */
    public static void setCloseable(WebView webView, String json) {
        // The value is stored as text in a static field of WebViewActivity, so it affects that
        // activity type as a whole, not just this one WebView.
        WebViewActivity.closeable = json;
    }

    public static void setCloseable(WebView webView, boolean isCloseable) {
        // The boolean becomes "true" or "false" and is stored through the string overload.
        setCloseable(webView, String.valueOf(isCloseable));
    }

    /**
     * <p>
     * 13
     * </p>
     * 设置页面信息，只保存第二个参数
     */
    public static void setPageInfo(WebView webView, String arg1, String arg2) {
        // Only arg2 is kept, and it overwrites any earlier page info held in the static field.
        WebViewActivity.pageInfo = arg2;
    }

    /**
     * <p>
     * 14
     * </p>
     * 获取vip
     */
    public static void getVip(WebView webView) {
        Context context = webView.getContext();
        // mType is set before the VIP page starts, unlike recharge and login, which set it
        // afterwards.
        mType = PUSH_TYPE.vip;
        context.startActivity(VIPZoneActivity.createIntent(context));
    }

    /**
     * <p>
     * 15
     * </p>
     * 自定义分类
     */
    public static void openUserCategory(WebView webView) {
        Context context = webView.getContext();
        context.startActivity(PersonalityRecommendCustomActivity.createIntent(context));
        mType = PUSH_TYPE.custom_category;
    }

    /**
     * <p>
     * 16
     * </p>
     * 根据书包Id打开书包
     */
    public static void openShelfFolder(WebView webView, String bagId,
            String bagName) {
        if (StringUtil.isEmpty(bagId)) {
            onJsCallback(webView, 0, "bagId is null");
        } else {
            handOpenShelfFolder(webView, bagId, bagName);
        }
    }

    private static void handOpenShelfFolder(final WebView webView,
            final String bagId, final String bagName) {
        // Looks up the bag by id and name in the background. The main shelf is shown only when a
        // group comes back, and success sends no callback to the page.
        new BookGroupTask(webView.getContext(), bagId, bagName) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                handleGroup((BookGroup) t);
            }

            protected void handleGroup(BookGroup group) throws Exception {
                super.onSuccess(group);
                // A null group means the bag was not found, so the page gets an error and
                // MainActivity is not started.
                if (group == null) {
                    onJsCallback(webView, 0, "书包不存在");
                } else {
                    // MainActivity is started on tab 0 before the event is sent. The event carries
                    // bag_id and bag_name for BookShelfFragment under EVENT_176.
                    getContext().startActivity(MainActivity.createIntent(getContext(), MainActivity.TAB_SHELF));
                    // 通知接收事件
                    BaseEvent event = new BaseEvent(
                            BaseActivity.findLocation(BookShelfFragment.class),
                            SettingService.EVENT_176);
                    HashMap<String, String> extraJson = new HashMap<>();
                    extraJson.put("bag_id", bagId);
                    extraJson.put("bag_name", bagName);
                    event.setExtra(extraJson);
                    // The event goes through the application's default message sender, addressed
                    // to the location found for BookShelfFragment.
                    SupperApplication.getDefaultMessageSender()
                            .sendEvent(event);
                }
            }
        }.execute();
    }

    /**
     * <p>
     * 17
     * </p>
     * 批量下载书
     */
    public static void downloadBookBag(WebView webView, String bookIds,
            String bagId, String bagName) {
        // bookIds and bagName are checked here. handDownloadBookBag then checks bagId and bagName
        // again, so an empty bagId is rejected there.
        if (StringUtil.isEmpty(bookIds) || StringUtil.isEmpty(bagName)) {
            onJsCallback(webView, 0, "bookIds or bagId is null");
        } else {
            handDownloadBookBag(webView.getContext(), bookIds, bagId, bagName,
                    webView);
        }
    }

    private static void handDownloadBookBag(Context context, String bookIds,
            String bagId, String bagName, final WebView webView) {
        // The ids are split on commas, or kept as one id when there is no comma. For example,
        // "a,b" gives [a, b].
        List<String> bookIdList = new ArrayList<>();
        if (bookIds.contains(",")) {
            Collections.addAll(bookIdList, bookIds.split(","));
        } else {
            bookIdList.add(bookIds);
        }
        // The list can still be empty after splitting: "," splits into no elements, because
        // String.split drops trailing empty strings, so that input is reported as a format error.
        if (bookIdList.size() < 1) {
            onJsCallback(webView, 0, "数据格式错误");
            return;
        }
        if (StringUtil.isEmpty(bagId) || StringUtil.isEmpty(bagName)) {
            onJsCallback(webView, 0, "bagId or bagName is null");
            return;
        }
        BookGroup bookGroup = new BookGroup();
        bookGroup.setGroupName(bagName);
        bookGroup.setTagId(bagId);
        // Creates a local group named bagName and tagged with bagId for these ids. The group is
        // created before the books are fetched, so every fetched online book can be given its
        // group id.
        new CreateBookGroupTask(context, bookGroup, 1, bookIdList) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                handleGroup((BookGroup) t);
            }

            protected void handleGroup(BookGroup group) throws Exception {
                super.onSuccess(group);
                if (group == null) {
                    onJsCallback(webView, 0, "书包分组创建失败");
                } else {
                    // The task's ids are joined with ":::" for AddBooksByIdsTask. For example, [a,
                    // b] becomes "a:::b", and a single id has no separator.
                    StringBuilder sb = new StringBuilder();
                    for (int x = 0; x < getBookIds().size(); x++) {
                        sb.append(getBookIds().get(x));
                        if (x < getBookIds().size() - 1) {
                            sb.append(":::");
                        }
                    }
                    // The group id is read once here so the inner task can assign it to each book.
                    final int groupId = group.getGroupId();
                    new AddBooksByIdsTask(getContext(), sb.toString()) {
                        @Override
                        protected void onSuccess(Object t) throws Exception {
                            handleBooks((List<Book>) t);
                        }

                        protected void handleBooks(List<Book> books)
                                throws Exception {
                            super.onSuccess(books);
                            if (books == null || books.size() == 0) {
                                onJsCallback(webView, 0, "书籍信息获取失败");
                                return;
                            }
                            // Only ONLINE books are given the new group id and saved. Books of any
                            // other type are left out of the bag.
                            List<Book> onlineBooks = new ArrayList<>();
                            for (Book book : books) {
                                if (book.getBookType() == Book.BookType.ONLINE) {
                                    book.setGroupId(groupId);
                                    onlineBooks.add(book);
                                }
                            }
                            // If no fetched book is online, nothing is saved and the page gets no
                            // callback.
                            if (onlineBooks.size() > 0) {
                                addToSelf(getContext(), onlineBooks, webView);
                            }
                        }
                    }.execute();
                }
            }
        }.execute();
    }

    private static void addToSelf(Context context, List<Book> books,
            final WebView webView) {
        // Returns without a callback for a null or empty list.
        if (books == null || books.size() == 0) {
            return;
        }
        // Saves the books in the background. The shelf is refreshed after the result is reported,
        // whether the save returned true or false.
        new BookSaveTask(context, books) {
            @Override
            protected void onSuccess(Boolean saved) throws Exception {
                super.onSuccess(saved);
                // true maps to status 1 with "下载成功", and false maps to status 0 with "下载失败". An
                // exception takes the onException path below instead.
                onJsCallback(webView, saved ? 1 : 0, saved ? "下载成功" : "下载失败");
                BookShelfFragment.refreshShelf();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                onJsCallback(webView, 0, "下载失败");
            }
        }.execute();
    }

    /**
     * <p>
     * 18
     * </p>
     * 批量下载书
     */
    public static void downloadBook(WebView webView, String bookIds) {
        if (StringUtil.isEmpty(bookIds)) {
            onJsCallback(webView, 0, "bookIds is null");
        } else {
            handleDownloadBook(webView.getContext(), bookIds, webView);
        }
    }

    /**
     * Parses the ids as in handDownloadBookBag, then looks them up locally. Ids that are already
     * present count as done, and only the missing ones are fetched and downloaded.
     */
    private static void handleDownloadBook(Context context, String bookIds,
            final WebView webView) {
        List<String> bookIdList = new ArrayList<>();
        if (bookIds.contains(",")) {
            Collections.addAll(bookIdList, bookIds.split(","));
        } else {
            bookIdList.add(bookIds);
        }
        // As above, input such as "," yields no ids and is reported as a format error.
        if (bookIdList.size() < 1) {
            onJsCallback(webView, 0, "数据格式错误!");
        } else {
            new BookMapTask(context, bookIdList) {
                @Override
                protected void onSuccess(Object t) throws Exception {
                    handleBookMap((Map<String, Book>) t);
                }

                protected void handleBookMap(Map<String, Book> bookFileMap)
                        throws Exception {
                    super.onSuccess(bookFileMap);
                    // Ids already found locally are marked "true" at once. Missing ids are marked
                    // "" (pending) and fetched, so checkCallbackJs waits for them. Each call starts
                    // from an empty map.
                    downLoadMap.clear();
                    // ids gathers only the ids missing from the local map, in the task's id order.
                    // These are the ones that still need fetching.
                    List<String> ids = new ArrayList<>();
                    for (String id : getBookIds()) {
                        if (bookFileMap == null || !bookFileMap.containsKey(id)) {
                            ids.add(id);
                            downLoadMap.put(id, "");
                        } else {
                            downLoadMap.put(id, "true");
                        }
                    }
                    if (ids.size() < 1) {
                        // When nothing needs fetching, the success message lists every key in
                        // downLoadMap, that is the ids of this call.
                        if (downLoadMap.size() > 0) {
                            // With every id local, the message lists them in HashMap order. For
                            // example, local ids a and b give "下载成功：a,b" or "下载成功：b,a", with a
                            // comma after each key except the last.
                            StringBuilder sb = new StringBuilder();
                            sb.append("下载成功：");
                            int i = 0;
                            for (String key : downLoadMap.keySet()) {
                                sb.append(key);
                                if (i < downLoadMap.size() - 1) {
                                    sb.append(",");
                                }
                                i++;
                            }
                            onJsCallback(webView, 1, sb.toString());
                        } else
                            onJsCallback(webView, 0, "无下载书籍");
                    } else {
                        // Missing ids are joined with ":::" and handed to downLoadBooks. Their ""
                        // entries stay in downLoadMap until the watcher or the import marks them.
                        StringBuilder sb = new StringBuilder();
                        for (int x = 0; x < ids.size(); x++) {
                            sb.append(ids.get(x));
                            if (x < ids.size() - 1) {
                                sb.append(":::");
                            }
                        }
                        HostSdkScope.downLoadBooks(getContext(), sb.toString(),
                                webView);
                    }

                }
            }.execute();

        }

    }

    /**
     * Download state per book id: "" means pending, "true" means done, "false" means failed. The
     * state is static, each downloadBook call clears it, and it is read by checkCallbackJs.
     */
    private static Map<String, String> downLoadMap = new HashMap<>();

    /**
     * Fetches the books by id, then sends each book down one of two paths. A book with writestatus
     * 0 gets its own watched download task, and the other ONLINE books go to one batch import.
     * Both paths end in checkCallbackJs.
     */
    private static void downLoadBooks(Context context, String bookIds,
            final WebView webview) {
        new AddBooksByIdsTask(context, bookIds) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                handleBooks((List<Book>) t);
            }

            protected void handleBooks(List<Book> books) throws Exception {
                super.onSuccess(books);
                if (books == null || books.size() == 0) {
                    onJsCallback(webview, 0, "书籍信息获取失败!");
                    return;
                }
                List<Book> onLineBooks = new ArrayList<>();
                for (Book book : books) {
                    // A new DownloadWatcher is made for each book, and each one holds the page
                    // only weakly.
                    if (book.getWritestatus() == 0) {
                        BookDownloadRoboTask.startDownload(SupperApplication
                                .getDefaultMessageSender(),
                                new DownloadWatcher(webview, getContext()), book);
                    } else if (book.getBookType() == Book.BookType.ONLINE) {
                        onLineBooks.add(book);
                    }
                }
                // All online books are imported in one task, so their results reach downLoadMap
                // together.
                if (onLineBooks.size() > 0) {
                    downloadOnlineBook(getContext(), onLineBooks, webview);

                }
            }

        }.execute();

    }

    /**
     * Receives download task events and turns success and failure into downLoadMap entries. It
     * posts that work to the UI thread, where checkCallbackJs may then call into the WebView.
     */
    private static class DownloadWatcher implements IWatcherCallback {
        /**
         * The context is held strongly and is passed to each UITask, while the WebView is held
         * weakly.
         */
        private Context context;
        /**
         * The weak reference lets a closed page be collected. checkCallbackJs then gets null and
         * sends nothing.
         */
        private WeakReference<WebView> webViewRef;
        /**
         * Collects the id of each created task, and is exposed through getTaskIdList.
         */
        List<String> taskIds = new ArrayList<>();

        public DownloadWatcher(WebView webView, Context context) {
            webViewRef = new WeakReference<>(webView);
            this.context = context;
        }

        /**
         * Runs on the UI thread through postRunOnUi. The book argument is not used; the task id
         * given to the UITask is read back as the downLoadMap key and marked "true" before the
         * completion check.
         */
        public void onDownloadSuccess(String taskId, Book book) {
            SupperApplication.getInstance().postRunOnUi(new UITask(context,
                    taskId) {
                @Override
                public void run() {
                    BookShelfFragment.refreshShelf();
                    String bookId = (String) getData();
                    // The key written here is whatever getData returns, which is the taskId passed
                    // to the UITask above.
                    downLoadMap.put(bookId, "true");
                    checkCallbackJs(webViewRef.get());
                }
            });
        }

        @Override
        public void onSuccess(String taskId, Object data) {
            Book book = (Book) data;
            onDownloadSuccess(taskId, book);

        }

        @Override
        public void onError(String taskId, Throwable throwable) {
            // Same path as success, but the entry is marked "false", so checkCallbackJs lists it
            // in the error callback.
            SupperApplication.getInstance().postRunOnUi(new UITask(context,
                    taskId) {
                @Override
                public void run() {
                    String bookId = (String) getData();
                    downLoadMap.put(bookId, "false");
                    checkCallbackJs(webViewRef.get());
                }
            });
        }

        @Override
        public void onProgressUpdate(String taskId, Task.Progress progress) {

        }

        /**
         * A null task is ignored, so only real task ids are listed.
         */
        @Override
        public void onCreated(Task task) {
            if (task != null) {
                taskIds.add(task.getId());
            }
        }

        @Override
        public void onCanceled(String taskId) {

        }

        @Override
        public void onStatusChanged(String taskId, Task task,
                Task.Status statusOld, Task.Status statusNew) {

        }

        /**
         * Returns the fixed type 1. Together with TaskType.download and isDisabled false, these
         * are the values the task framework reads from this watcher.
         */
        @Override
        public int getType() {
            return 1;
        }

        @Override
        public List<String> getTaskIdList() {
            return taskIds;
        }

        @Override
        public boolean isDisabled() {
            return false;
        }

        @Override
        public TaskType getTaskType() {
            return TaskType.download;
        }

    }

    /**
     * Imports all the online books in one task, then merges the task's per-id result map into
     * downLoadMap and checks whether every id is settled.
     */
    private static void downloadOnlineBook(Context context,
            List<Book> onLineBooks, final WebView webview) {

        new BookImportTask2(context, onLineBooks) {

            @Override
            protected void onSuccess(Object t) throws Exception {
                onImportDone((Integer) t);
            }

            protected void onImportDone(Integer count) throws Exception {
                super.onSuccess(count);
                BookShelfFragment.refreshShelf();
                // putAll overwrites the pending "" entries for any ids in the result map. Keys
                // that are not already present are added as well.
                downLoadMap.putAll(getResultMap());
                checkCallbackJs(webview);

            }

        }.execute();
    }

    private static void checkCallbackJs(WebView view) {
        // The watcher holds the page weakly: a page already gone gets no callback.
        if (view == null) {
            return;
        }
        // A single pass sorts the keys into succeeded and failed, but stops at the first pending
        // entry.
        List<String> successId = new ArrayList<>();
        List<String> unDownLoadId = new ArrayList<>();
        boolean isAllDone = true;
        for (String key : HostSdkScope.downLoadMap.keySet()) {
            String value = HostSdkScope.downLoadMap.get(key);
            // An empty value means pending. Once one is seen the loop stops and nothing is sent,
            // so the page waits for a later call.
            if (StringUtil.isEmpty(value)) {
                isAllDone = false;
                break;
            }
            // The check ignores case, so "TRUE" also counts as success. Values other than true or
            // false land in neither list.
            if (value.equalsIgnoreCase("true")) {
                successId.add(key);
            } else if (value.equalsIgnoreCase("false")) {
                unDownLoadId.add(key);
            }

        }
        // When every entry is settled, up to two callbacks are sent. For example, {a: "true", b:
        // "false"} gives success "a" and then error "b", and {a: "true", b: ""} gives none. An
        // empty map counts as done but sends nothing.
        if (isAllDone) {
            if (successId.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int x = 0; x < successId.size(); x++) {
                    sb.append(successId.get(x));
                    if (x < successId.size() - 1) {
                        sb.append(",");
                    }
                }
                HostSdkScope.onJsCallback(view, 1, sb.toString());
            }
            if (unDownLoadId.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int x = 0; x < unDownLoadId.size(); x++) {
                    sb.append(unDownLoadId.get(x));
                    if (x < unDownLoadId.size() - 1) {
                        sb.append(",");
                    }
                }
                HostSdkScope.onJsCallback(view, 0, sb.toString());
            }
        }
    }

    /**
     * <p>
     * 19
     * </p>
     * 修改标题内容,必填,标题
     */
    public static void setViewTitle(WebView webView, String title) {
        // Any failure is swallowed, including a context that is not a WebViewActivity, so the page
        // gets no callback here.
        try {
            WebViewActivity activity = (WebViewActivity) webView.getContext();
            activity.titleView.setText(title);
        } catch (Exception e) {
        }
    }

    /**
     * <p>
     * 20
     * </p>
     * 复制文本，必填，string 复制字段
     * 
     */
    public static void copyText(WebView webView, String text) {
        try {
            ClipboardManager manager = (ClipboardManager) webView.getContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // android.content.ClipboardManager.setText puts plain text on the clipboard. On
            // success the page gets "1", and on any exception it gets "0".
            manager.setText(text);
            onJsCallback(webView, 1, "1");
        } catch (Exception e) {
            onJsCallback(webView, 0, "0");
        }
    }

    /**
     * <p>
     * 21
     * </p>
     * 打开微信
     * 
     */
    public static void openWeixin(WebView webView) {
        // The install check uses the Umeng share API for SHARE_MEDIA.WEIXIN and casts the context
        // to Activity, so a non-Activity context throws here.
        if (UMShareAPI.get(webView.getContext()).isInstall(
                (Activity) webView.getContext(), SHARE_MEDIA.WEIXIN)) {
            Intent intent = new Intent();
            // Targets a fixed launcher component of the app checked above, so only that activity
            // is started.
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setComponent(cmp);
            // FLAG_ACTIVITY_NEW_TASK starts the other app in its own task. The success callback
            // follows the start call straight away.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webView.getContext().startActivity(intent);
            onJsCallback(webView, 1, "跳转成功");
        } else {
            onJsCallback(webView, 0, "未安装微信客户端");
        }
    }

    /**
     * <p>
     * 22
     * </p>
     * 打开反馈
     */
    public static void startLocalFeedBack(WebView webView) {
        if (webView != null) {
            String url = getFeedBackUrl();
            webView.loadUrl(url);
        }
    }

    public static String getFeedBackUrl() {
        // This built-in URL is used only when no URL info is available. When info exists, its
        // feedback prefix replaces it entirely.
        String url = "http://c.feedback.example/feedback_new/android.html?hostsdk=unshareable";
        RespURLInfo respURLInfo = AppHelpers.BackgroundWarmer.getUrlInfo();
        if (respURLInfo != null) {
            url = respURLInfo.getFeedbackPre();
        }
        Map<String, String> params = new HashMap<>();
        User user = UserUtil.getUser();
        String userId = user == null ? "" : user.getUserID();
        String appver = SettingService.getVersionName();
        String deviceId = SettingService.getAppDeviceId();
        String deviceType = android.os.Build.MODEL;
        String pushToken = SupperApplication.getPushAgent()
                .getRegistrationId();
        // appid joins a fixed prefix with the channel type. For example, channel type 3 gives
        // "android_APP_ID_3".
        params.put("appid", "android_APP_ID_" + SettingService.getChannelType());
        params.put("pushToken", pushToken);
        params.put("appver", appver);
        params.put("osver", android.os.Build.VERSION.RELEASE);
        params.put("deviceType", deviceType);
        // userId is added only when the user exists and has a non-empty id. The other keys are
        // always added.
        if (StringUtil.isNotEmpty(userId)) {
            params.put("userId", userId);
        }
        params.put("deviceId", deviceId);
        StringBuilder stringBuilder = new StringBuilder(url);
        // Parameters are appended in HashMap order. Each one uses "?" only if the URL so far has
        // none, and "&" otherwise. The built-in URL already holds a "?", so every pair there is
        // joined with "&".
        for (String key : params.keySet()) {
            if (stringBuilder.toString().contains("?")) {
                stringBuilder.append("&");
            } else {
                stringBuilder.append("?");
            }
            stringBuilder.append(key).append("=");
            // Uri.encode percent-escapes reserved characters, so a space in the device model
            // becomes "%20".
            stringBuilder.append(Uri.encode(params.get(key)));
        }
        return stringBuilder.toString();
    }

    /**
     * <p>
     * 23
     * </p>
     * 书单详情
     * 
     */
    public static void openBookListDetail(WebView webView,
            String listId) {
        if (StringUtil.isEmpty(listId)) {
            onJsCallback(webView, 0, "seriesId is null");
        } else {
            Context context = webView.getContext();
            context.startActivity(SpecialBookDetailsActivity.createIntent(
                    context, listId));
        }
    }

    /**
     * <p>
     * 24
     * </p>
     * 分享图片
     * 
     */
    public static void shareImg(WebView webView, String shareUrl,
            String shareImg) {
        // Single spaces are passed as title, content and icon, and only the image and target URLs
        // carry data.
        share(webView, " ", " ", " ", shareImg, shareUrl);
    }

    /**
     * <p>
     * 25
     * </p>
     * 设置页面状态颜色
     * 
     */
    public static void setStatusBarColor(WebView webView, String hexColor) {
        if (StringUtil.isEmpty(hexColor)) {
            return;
        }
        // Empty colours and hosts other than WebViewActivity are ignored without a callback.
        if (!(webView.getContext() instanceof WebViewActivity)) {
            return;
        }
        try {
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives
            // 0xFFFF0000. Bad input throws IllegalArgumentException, which is caught below.
            int statusColor = Color.parseColor(hexColor);
            WebViewActivity activity = (WebViewActivity) webView.getContext();
            activity.setStatusColor(statusColor);
            // The colour is always stored on the activity. The window's status bar is changed only
            // when canSetStatusBarColor allows it.
            if (AnalyticsUtil.canSetStatusBarColor()) {
                activity.getWindow().setStatusBarColor(statusColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * 26
     * </p>
     * 根据标签打开细分类书架
     * 
     */
    public static void openBookListByHotType(WebView webView, String tagId,
            String tagName) {
        // An empty tag id returns an error. Otherwise the list page opens for the tag, and tagName
        // is passed along unchecked.
        if (StringUtil.isEmpty(tagId)) {
            onJsCallback(webView, 0, "H5 Exception: tagId is name");
        } else {
            Context context = webView.getContext();
            context.startActivity(BookListActivity.createHotTypeIntent(context, tagId, tagName));
        }
    }
}
