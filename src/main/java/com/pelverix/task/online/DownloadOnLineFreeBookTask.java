/*
 * Chapter lists come from a JSON cache file per book; when that file is missing, short or
 * unreadable they are fetched from BookService, written back, and optionally filtered.
 * getChapterContent first reads a chapter file under LOCK. Failing that, it works out a price,
 * checks the chapter state, calls BookService, and saves bought ids and valid text. Bought ids
 * live in a JSON file per book and are also passed to BookReadingActivityNew.addBoughtChapter. The
 * STATE_ values connect getChapterState to the NotCanAutoDownloadException that getChapterContent
 * throws.
 */
package com.pelverix.task.online;

import android.content.Context;
import android.text.TextUtils;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.exception.ErrorCode;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.LoadChapterException;
import com.pelverix.exception.MyNetworkOnMainThreadException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import api.BookService;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

/**
 * Fetches the first type 2 chapter of an online book (the first chapter when none is of type 2).
 * With autoDownload set, it also records the book when the database has no row for it. It holds
 * the static helpers for chapter lists, chapter content and the bought-ids file.
 */
public class DownloadOnLineFreeBookTask extends BaseTask
{

    private static final String TAG = "DownloadOnLineFreeBookTask";

    /**
     * Message carried by every NetworkInvalableException this class throws.
     */
    public static final String NETWORK_ERROR_MSG = "网络不好,请检查网络设置\n重新获取";

    /**
     * Matched as a substring of a stack trace in getChapterContent, and against a class simple
     * name ignoring case in getErrorCode.
     */
    public static final String NETWORK_MAIN_THREAD_EXCEPTION = "NetworkOnMainThreadException";

    /**
     * Serialises the local-file check, read and write in getChapterContent across all threads.
     * Network work runs outside it.
     */
    private static final Object LOCK = new Object();

    // 状态
    public static int STATE_OK = 1;
    /**
     * Returned by getChapterState; getChapterContent turns STATE_NETWORK_ERROR into
     * NetworkInvalableException and any other value except STATE_OK into
     * NotCanAutoDownloadException.
     */
    public static int STATE_NOT_DOWNLOADED = 2;
    public static int STATE_NOT_LOGIN = 3;
    public static int STATE_NO_GOLD = 4;
    public static int STATE_NETWORK_ERROR = 5;
    public static int STATE_NEED_BUY_ALL = 6;
    public static int STATE_OTHER = 7;

    /**
     * Read only when autoDownload is true, to decide whether the book needs a new row.
     */
    @Inject
    BookDao bookDao;

    Book book = null;
    /**
     * When false, downloadBook fetches the chapter but never touches the database.
     */
    boolean autoDownload = true;
    private boolean paused = false;

    @Override
    public Object call() throws Exception
    {
        return downloadBook();
    }

    /**
     * Keeps only the book; username goes to the debug log.
     */
    public DownloadOnLineFreeBookTask(Context context, Book book, String username, String pwd)
    {
        super(context);
        this.book = book;
        LogUtil.d(TAG, "username=" + username);
    }

    public void setAutoDownload(boolean autoDownload)
    {
        this.autoDownload = autoDownload;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    /**
     * Returns true, or throws whatever loadChapterList or getChapterContent throws. Failures while
     * saving the book row are printed and ignored.
     */
    protected Boolean downloadBook() throws Exception
    {
        OnLineChapterInfo firstChapterInfo = null;
        String bookId = this.book.getBookID();

        List<OnLineChapterInfo> onLineChapterInfos = loadChapterList(bookId);
        // Picks the first chapter of type 2. If there is none, index stays 0 and the first chapter
        // is taken.
        int index = 0;
        for (int i = 0; i < onLineChapterInfos.size(); i++)
        {
            OnLineChapterInfo onLineChapterInfo = onLineChapterInfos.get(i);
            if (onLineChapterInfo.getType() == 2)
            {
                index = i;
                firstChapterInfo = onLineChapterInfo;
                break;
            }
        }
        if (firstChapterInfo == null && onLineChapterInfos.size() > 0)
            firstChapterInfo = onLineChapterInfos.get(0);

        // index is passed on so exceptions raised for this chapter carry its position.
        OnLineChapterContent onLineChapterContent = getChapterContent(firstChapterInfo, this.book, index);
        LogUtil.d(tag, "chapterId=" + onLineChapterContent.getID());
        if (autoDownload)
        {
            // A row is written only when none exists, so the fields of an existing row are left as
            // they are.
            if (bookDao.getBook(bookId) == null)
            {
                try
                {
                    UmengAllConfig umengAllConfig = UserUtil.getUmengAllConfig();
                    long cacheTime = umengAllConfig.getBookCacheTime();

                    // Stored as a millisecond string set back by the configured cache time.
                    // Example: now 1,000,000 and cache time 600,000 give "400000".
                    book.setLastUpdateTimeForOnLine(String
                            .valueOf((System.currentTimeMillis() - cacheTime)));

                    if (onLineChapterInfos.size() > 0)
                    {
                        OnLineChapterInfo lcInfo = onLineChapterInfos.get(onLineChapterInfos.size() - 1);
                        this.book.setLastUpdateChapterOrder(lcInfo.getOrder());
                    }
                    this.book.setDownloadStatus(1);
                    this.book.setDownloadTime(System.currentTimeMillis());
                    this.book.setPrimaryCategory("0");
                    bookDao.saveBook(this.book);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }
        return true;
    }

    /**
     * 加载某本书章节信息(会取本地缓存)
     */
    public static List<OnLineChapterInfo> loadChapterList(String bookId) throws Exception
    {
        // Same as loadChapterList(bookId, true), so callers always get the filtered list.
        return loadChapterList(bookId, true);
    }

    /**
     * Uses the application instance rather than a task context, so static helpers can call it.
     */
    public static void checkNetwork() throws NetworkInvalableException
    {
        if (!NetworkUtil.isAvailable(SupperApplication.getInstance()))
        {
            throw new NetworkInvalableException(DownloadOnLineFreeBookTask.NETWORK_ERROR_MSG);
        }
    }

    /**
     * 加载某本书章节信息(会取本地缓存)
     *
     * @param bookId    书id
     * @param isNeedVip 是否过滤 type 为 1 的章节
     */
    public static List<OnLineChapterInfo> loadChapterList(String bookId, boolean isNeedVip) throws Exception
    {
        List<OnLineChapterInfo> onLineChapterInfos = null;
        //1、尝试读本地
        String onLineChapterPath = PathUtil.getChapterListFilePath(bookId);
        File onLineChapterFile = new File(onLineChapterPath);
        // The cache is used only when longer than 10 bytes. A parse failure deletes the file, and
        // an empty parsed list also falls through to the network.
        if (onLineChapterFile.exists() && onLineChapterFile.length() > 10)
        {
            try
            {
                Type onLineChapters = new TypeToken<List<OnLineChapterInfo>>()
                {
                }.getType();
                String onLineChaptersString = IOUtil.getFileForText(onLineChapterFile.getAbsolutePath());
                onLineChapterInfos = GsonUtil.getGson().fromJson(onLineChaptersString, onLineChapters);
            } catch (Exception e)
            {
                IOUtil.deleteFile(onLineChapterFile);
            }

        }
        //2、尝试读接口
        if (onLineChapterInfos == null || onLineChapterInfos.size() == 0)
        {
            checkNetwork();
            BookService bookService = new BookService();
            try
            {
                // The fetch is tried twice; an exception from the second attempt propagates to the
                // caller.
                onLineChapterInfos = bookService.getChapterList(bookId);
            } catch (Exception e)
            {
                onLineChapterInfos = bookService.getChapterList(bookId);
            }

            if (onLineChapterInfos == null || onLineChapterInfos.size() == 0)
            {
                throw new Exception("获取章节列表失败！");
            }
            // The book directory is created before the list file is written into it. Each fetched
            // entry gets its bookId, and a failed write is only printed.
            IOUtil.mkDir(PathUtil.getBookDir(bookId));
            for (OnLineChapterInfo onLineChapterInfo : onLineChapterInfos)
            {
                if (onLineChapterInfo!=null){
                    onLineChapterInfo.setBookId(bookId);
                }
            }
            try
            {
                String json = GsonUtil.getGson().toJson(onLineChapterInfos);
                IOUtil.saveFileForText(onLineChapterPath, json);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        // Filtering runs on both cached and fetched lists, and the cache always holds the
        // unfiltered list.
        if (isNeedVip)
            onLineChapterInfos = filterChapters(onLineChapterInfos);

        return onLineChapterInfos;
    }

    /**
     * Only the first 10 entries are inspected. If any of them has type 1, a new list is returned
     * without any type 1 entry from the whole list; otherwise the same list instance comes back
     * unchanged. Null or empty input yields a new empty list. Example: types [2, 1, 2, …, 1] drop
     * both type 1 entries, while a list whose first type 1 is at index 12 is returned as is.
     */
    public static List<OnLineChapterInfo> filterChapters(List<OnLineChapterInfo> onLineChapterInfos)
    {
        List<OnLineChapterInfo> filtered = new ArrayList<>();
        if (onLineChapterInfos != null && onLineChapterInfos.size() > 0)
        {
            boolean isFirstChapterVip = false;
            for (int i = 0, l = onLineChapterInfos.size(); i < l; i++)
            {
                if (i < 10)
                {
                    OnLineChapterInfo onLineChapterInfo = onLineChapterInfos.get(i);
                    if (onLineChapterInfo.getType() == 1)
                        isFirstChapterVip = true;
                } else
                {
                    break;
                }
            }

            if (isFirstChapterVip)
            {
                for (int i = 0, l = onLineChapterInfos.size(); i < l; i++)
                {
                    OnLineChapterInfo onLineChapterInfo = onLineChapterInfos.get(i);
                    if (onLineChapterInfo.getType() != 1)
                    {
                        filtered.add(onLineChapterInfo);
                    }
                }
                onLineChapterInfos = filtered;
            }

        } else
        {
            onLineChapterInfos = filtered;
        }
        return onLineChapterInfos;
    }

    /**
     * @param chapterInfo    章节信息
     * @param book           所属书籍
     * @param chapterInfoPos chapterInfo 在当前本上的index
     */
    public static OnLineChapterContent getChapterContent(OnLineChapterInfo chapterInfo, Book book, int chapterInfoPos) throws Exception
    {
        OnLineChapterContent content = null;
        String bookFmt = book.getBookFormat();
        String path;
        // A stored file longer than 10 bytes with non-empty text is returned at once, with only
        // its id and content set. A read error deletes the file so the next call goes to the
        // network. path is computed here and reused for the write at the end.
        synchronized (LOCK)
        {
            // 判断本地是否已存在该文件
            path = PathUtil.getChapterFilePath(book.getBookID(), chapterInfo.getId());
            File f = new File(path);
            boolean isFExists = f.exists() && f.length() > 10;

            LogUtil.e(TAG, "fileExists=" + isFExists + ",title=" + chapterInfo.getName());

            if (isFExists)
            {
                String localCT = null;
                try
                {
                    localCT = IOUtil.getFileForText(f.getAbsolutePath());
                    if (StringUtil.isNotEmpty(localCT))
                    {
                        content = new OnLineChapterContent();
                        content.setID(chapterInfo.getId());
                        content.setContent(localCT);
                    }
                } catch (Exception e)
                {
                    IOUtil.deleteFile(f);
                }
            }
            if (content != null)
                return content;
        }

        List<String> chapterIds = new ArrayList<>();
        chapterIds.add(chapterInfo.getId());

        Exception lastError = null;
        // With a maximum of 1 the body runs once; the checks at the end of the body only decide
        // whether to break.
        int maxDownloadCount = 1;
        for (int i = 1; i <= maxDownloadCount; i++)
        {
            try
            {
                // With no user, an empty user name is sent with the request.
                User user = UserUtil.getUser();
                String userName = "";
                if (user != null)
                {
                    userName = user.getUserID();
                }

                BookService onLineApi = new BookService();

                String tmpLogCoinInfo = "";
                int tmpNeedPayCoin = 0;

                try
                {
                    VipInfo vipInfo = UserUtil.getVipInfo();

                    // 取得书本的需花费的金币信息
                    if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0)
                    {
                        tmpLogCoinInfo = "VIP";
                    } else if (book.hasFree())
                    {
                        tmpLogCoinInfo = "限免";
                    } else if (book.hasDiscount())
                    {
                        tmpNeedPayCoin = book.getDiscountGoldNum();
                        tmpLogCoinInfo = book.getDiscountGoldNum() + "分一章";
                    } else
                    {
                        tmpNeedPayCoin = chapterInfo.getCoin();
                        tmpLogCoinInfo = chapterInfo.getCoin() + "金币";
                    }


                    LogUtil.d(TAG, "getAndSaveChapterContentStr()," + "tmpLogCoinInfo=" + tmpLogCoinInfo);

                    // 有花费金币的才需检查
                    if (tmpNeedPayCoin > 0)
                    {
                        // 判断书籍状态
                        int tmpState = getChapterState(chapterInfo, book, tmpNeedPayCoin);
                        LogUtil.d(TAG, "getAndSaveChapterContentStr()," + "state=" + tmpState);

                        if (tmpState != STATE_OK)
                        {
                            if (tmpState == STATE_NETWORK_ERROR)
                            {
                                throw new NetworkInvalableException(DownloadOnLineFreeBookTask.NETWORK_ERROR_MSG);
                            } else
                            {
                                throw new NotCanAutoDownloadException(tmpState, chapterInfo, chapterInfoPos);
                            }
                        }
                    } else
                    {
                        checkNetwork();
                    }

                    // The request type follows the chapter's listed coin, not tmpNeedPayCoin, so a
                    // priced chapter of a VIP or free book still goes through buyChapters.
                    int needMoney = chapterInfo.getCoin();
                    String channelId = ApiClient.getChannelName(SupperApplication.getInstance());
                    if (needMoney <= 0)
                    {
                        content = onLineApi.getChapterContent(book.getBookID(), userName, chapterIds.get(0), channelId, bookFmt);
                    } else
                    {
                        boolean tmpIsVip = book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0;
                        // buyAll is sent as false. Only the first returned content is used, and it
                        // is tagged with the coin the purchase reports. The ids are appended to
                        // the bought-ids file even when no content came back.
                        OnLineBuyResult buyResult = onLineApi.buyChapters(book.getBookID(), userName, chapterIds, channelId, tmpIsVip, false, bookFmt);
                        if (buyResult == null) throw new Exception("购买失败！点击重试");
                        List<OnLineChapterContent> contentlist = buyResult.getContentlist();
                        if (contentlist != null && contentlist.size() > 0)
                        {
                            content = contentlist.get(0);
                            content.setSelfUsedCoin(buyResult.getBuyCoin());
                        }
                        if (chapterIds.size() > 0)
                        {
                            List<String> iIndexs = new ArrayList<>();
                            for (String s : chapterIds)
                            {
                                iIndexs.add(s);
                            }
                            DownloadOnLineFreeBookTask.saveChapterIds(iIndexs, book.getBookID());
                        }
                    }
                } catch (Exception e)
                {
                    // A main-thread network error is detected from the stack trace text and
                    // carries the chapter position. GoldCoinTooLittleException becomes
                    // NotCanAutoDownloadException with STATE_NO_GOLD. Any other error is replaced
                    // by a network exception when checkNetwork fails, and otherwise rethrown.
                    String stackTrace = BaseTask.getStackTraceString(e);
                    if (StringUtil.isNotEmpty(stackTrace) && stackTrace.contains(NETWORK_MAIN_THREAD_EXCEPTION))//主线程网络异常
                    {
                        throw new MyNetworkOnMainThreadException(chapterInfoPos);
                    }

                    if (e instanceof GoldCoinTooLittleException)
                    {
                        throw new NotCanAutoDownloadException(STATE_NO_GOLD, chapterInfo, chapterInfoPos);
                    }

                    checkNetwork();

                    throw e;
                }

                // This exception, like every other, is caught below and kept in lastError.
                if (content == null)
                {
                    throw new Exception("获取章节[C]:" + chapterInfo.getName() + "(" + chapterInfo.getCoin() + ")失败！");
                }

                content.setSelfUserId(userName);
            } catch (Exception e)
            {
                lastError = e;
            }

            // 遇到这些异常不再重试
            if ((lastError != null && lastError instanceof LoadChapterException && ((LoadChapterException) lastError).getErrorCode() == ErrorCode.CODE_001) || ((lastError != null) && BaseTask.isFatalError(lastError)) || (lastError != null && lastError instanceof NotCanAutoDownloadException))
            {
                break;
            }

            // getSelfUsedCoin is set only on the purchase path, so this runs only when buyChapters
            // returned content and reported a positive coin.
            if (content != null && content.getSelfUsedCoin() > 0)
            {
                List<String> ids = new ArrayList<>();
                ids.add(content.getID());
                saveChapterIds(ids, book.getBookID());
                break;
            }
        }

        // A stored error is thrown only when no content was obtained.
        if (content == null && lastError != null) throw lastError;

        // Content without an id or text fails. Valid text is written under LOCK to the path from
        // the first block, and a failed write is only printed. Text under 20 characters is
        // returned but not stored, so the next call fetches it again.
        if (content == null || TextUtils.isEmpty(content.getID()) || TextUtils.isEmpty(content.getContent()))
        {
            throw new Exception("获取章节ID:" + chapterInfo.getId() + "的内容失败");
        } else
        {
            try
            {
                if (isValidContent(content.getContent()))
                {
                    synchronized (LOCK)
                    {
                        IOUtil.saveFileForText(path, content.getContent());
                    }
                }
            } catch (Exception ce)
            {
                ce.printStackTrace();
            }

        }
        return content;
    }

    public static ErrorCode getErrorCode(Throwable e)
    {
        // null yields CODE_NORMAL. Only an exception whose simple class name equals the constant,
        // ignoring case, yields CODE_001.
        if (e == null) return ErrorCode.CODE_NORMAL;
        String simpleName = e.getClass().getSimpleName();
        if (NETWORK_MAIN_THREAD_EXCEPTION.equalsIgnoreCase(simpleName))
        {
            return ErrorCode.CODE_001;
        }
        return ErrorCode.CODE_NORMAL;
    }

    public Book getBook()
    {
        return book;
    }

    /**
     * 章节的状态
     */
    public static int getChapterState(OnLineChapterInfo chapterInfo, Book book, float tmpNeedPayCoin)
    {
        // The checks run in this order and the first match wins. A free listed chapter, a free
        // book, VIP free time on a VIP book, or a chapter already bought gives STATE_OK. Next come
        // need-buy-all, book not downloaded and no logged-in user. Then gold plus coupon is
        // compared with tmpNeedPayCoin, and last the network is checked. Example: gold 8 and
        // coupon 2 against a price of 12 give STATE_NO_GOLD.
        VipInfo vipInfo;
        int state;
        if (chapterInfo.getCoin() <= 0)
        {
            // 免费的获取即可
            state = STATE_OK;
        } else if (book.hasFree())
        {
            state = STATE_OK;
        } else
        {
            vipInfo = UserUtil.getVipInfo();
            if (book.isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0)
            {
                state = STATE_OK;
            } else if (BookReadingActivityNew.isChapterBought(chapterInfo.getId()))
            {
                state = STATE_OK;
            } else if (book.isNeedBuyAll())
            { // 如果需要全本购买
                state = STATE_NEED_BUY_ALL;
            } else if (!PathUtil.isBookDownloaded(book.getBookID()))
            {
                state = STATE_NOT_DOWNLOADED;
            } else
            {
                User user = UserUtil.getUser();
                if (user == null || StringUtil.isEmpty(user.getUserID()))
                {
                    state = STATE_NOT_LOGIN;
                } else
                {
                    int myGold = (int) user.getAndroidGoldNum();
                    myGold += user.getCoupon();
                    if (myGold < tmpNeedPayCoin)
                    {// 余额不足!
                        state = STATE_NO_GOLD;
                    } else if (!NetworkUtil.isAvailable(SupperApplication.getInstance()))
                    {
                        state = STATE_NETWORK_ERROR;
                    } else
                    {
                        state = STATE_OK;
                    }
                }
            }
        }
        return state;
    }


    /**
     * A missing file or one of 10 bytes or less gives an empty list, and unreadable JSON deletes
     * the file. A null parse result is also replaced by a new empty list, so callers never get
     * null.
     */
    public static  List<String> loadChapterIds(String bookId){
        String path = PathUtil.getBoughtChapterIdsFilePath(bookId);
        File file = new File(path);
        List<String> ids=null;
        if (file.exists()&&file.length()>10){
            try
            {
                String text = IOUtil.getFileForText(file.getAbsolutePath());
                ids= GsonUtil.getGson().fromJson(text,new TypeToken<List<String>>(){}.getType());
            } catch (Exception e)
            {
                IOUtil.delete(file.getAbsolutePath());
            }
        }
        if (ids==null){
            ids= new ArrayList<>();
        }
        return ids;
    }

    /**
     * Null or empty input returns false without touching the file. New ids are appended to the
     * stored ones without removing duplicates. Every id in the merged list, not only the new ones,
     * is passed to addBoughtChapter. Returns the write result, or false on any exception.
     */
    public static boolean saveChapterIds(List<String> iIndexs, String bookId)
    {
        boolean result=false;
        if (iIndexs==null||iIndexs.size()==0){
            return result;
        }
        try
        {
            List<String> allIds=loadChapterIds(bookId);
            allIds.addAll(iIndexs);
            String json = GsonUtil.getGson().toJson(allIds);
            result= IOUtil.saveFileForText(PathUtil.getBoughtChapterIdsFilePath(bookId),json);

            for (String chapterId : allIds)
            {
                BookReadingActivityNew.addBoughtChapter(chapterId);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            result=false;
        }
        return result;
    }

    /**
     * Replaces the file contents with exactly the given ids and registers only those. This method
     * makes no call that removes ids registered earlier.
     */
    public static boolean saveChapterIdsOverwrite(List<String> iIndexs, String bookId)
    {
        boolean result=false;
        if (iIndexs==null||iIndexs.size()==0){
            return result;
        }
        try
        {
            String json = GsonUtil.getGson().toJson(iIndexs);
            result= IOUtil.saveFileForText(PathUtil.getBoughtChapterIdsFilePath(bookId),json);
            for (String chapterId : iIndexs)
            {
                BookReadingActivityNew.addBoughtChapter(chapterId);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            result=false;
        }
        return result;
    }

    /**
     * Joins the text of matching nodes only, skipping non-node results. Just three entities are
     * decoded, with &nbsp; becoming a plain space.
     */
    private static String fetchXpathText(String url,String xpath) throws Exception  {
        HtmlCleaner cleaner = new HtmlCleaner();
        // HtmlCleaner downloads and parses the page at url, so this call blocks the calling thread
        // on the network.
        URL _url=new URL(url);
        TagNode node = cleaner.clean(_url);

        Object[] object = node.evaluateXPath(xpath);

        StringBuffer stringBuffer = new StringBuffer();

        for (Object object2 : object)
        {
            if (object2 instanceof TagNode)
            {
                TagNode tmpNode = (TagNode) object2;
                stringBuffer.append(tmpNode.getText());
            }
        }
        String str= stringBuffer.toString();
        // The replacements run in this order on the joined text. Example: "a&lt;b&nbsp;c" becomes
        // "a<b c".
        str=str.replaceAll("&nbsp;"," ");
        str=str.replaceAll("&gt;",">");
        str=str.replaceAll("&lt;","<");
        return str;
    }

    /**
     * Gates every chapter-file write in both tasks: the text must be non-empty and at least 20
     * characters, so a 19-character text returns false.
     */
    public static boolean  isValidContent(String content){
        return StringUtil.isNotEmpty(content)&&content.length()>=20;
    }

}
