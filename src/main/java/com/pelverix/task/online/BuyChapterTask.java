/*
 * Buys or fetches one chapter of an online book for a signed-in account and stores its text on
 * disk. call hands the Account to buyChapter, which loads the filtered chapter list through
 * DownloadOnLineFreeBookTask and finds the requested chapter. It then checks the balance against
 * the PayDescInfo price and calls BookService.buyChapters or getChapterContent. Any returned text
 * is written to the chapter files, and the book row is saved through BookDao. buyChapter fills
 * userId, chapterIndex and payCoin, so their getters hold defaults until it has run.
 */
package com.pelverix.task.online;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.BookDao;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PayDescInfo;
import com.pelverix.model.User;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import api.BookService;

public class BuyChapterTask extends AccountAuthenticatedTask
{

    /**
     * Injected service for both the paid and the free chapter request; buyChapter dereferences it,
     * so it must be filled before call runs.
     */
    @Inject
    BookService onLineApi;

    final Book book;

    /**
     * 当前章
     */
    String chapterId;

    /**
     * Constant reported by getTaskType; this task always answers 1.
     */
    final int buyType = 1;

    /**
     * Position of the requested chapter in the list from loadChapterList(bookId), which is
     * filtered, so it indexes the filtered list; it stays 0 when no id matches.
     */
    private int chapterIndex = 0;

    /**
     * Set before the balance check, so a caller can read the required price even after
     * GoldCoinTooLittleException is thrown.
     */
    private int payCoin = 0;

    /**
     * The account name, recorded by buyChapter and reported by getUserId.
     */
    private String userId = null;

    /**
     * Caller-supplied bundle that is only stored and returned; buyChapter does not read it.
     */
    private Bundle extras;

    /**
     * Used to read any stored row for the book and to save the updated book after content arrives.
     */
    @Inject
    BookDao bookDao;

    public BuyChapterTask(Context context, Book book, String chapterId)
    {
        super(context);
        this.book = book;
        this.chapterId = chapterId;
    }

    public int getPayCoin()
    {
        return payCoin;
    }

    protected OnLineBuyResult buyChapter(Account account) throws Exception
    {
        String bookId = this.book.getBookID();
        List<String> chapterIds = new ArrayList<String>();

        this.userId = account.name;

        int needMoney = 0;

        // The list is loaded before the login and network checks and can come from the local cache
        // file, so a missing list fails first even when offline.
        List<OnLineChapterInfo> onLineChapterInfos = DownloadOnLineFreeBookTask.loadChapterList(bookId);
        if (onLineChapterInfos == null || onLineChapterInfos.size() == 0)
        {
            throw new Exception("获取章节信息失败");
        }

        if (StringUtil.isEmpty(userId))
        {
            throw new Exception("请先登录");
        }

        if (!NetworkUtil.isAvailable(getContext()))
        {
            throw new NetworkInvalableException();
        }

        this.chapterIndex = 0;

        // Stops at the first entry whose id matches the trimmed chapterId, ignoring case, and
        // records its index and coin price. Its id becomes the only element of chapterIds, because
        // the loop breaks once one id is collected. Example: ids [a, b, c] and chapterId " B "
        // trims to "B", which matches index 1, so chapterIds = [b]. Null entries are skipped but
        // still advance the index.
        if (StringUtil.isNotEmpty(chapterId))
        {
            chapterId = chapterId.trim();
            boolean isAdded = false;
            int onLineChapterInfosSize = onLineChapterInfos.size();
            for (int i = 0; i < onLineChapterInfosSize; i++)
            {
                OnLineChapterInfo onLineChapterInfo = onLineChapterInfos.get(i);
                if (onLineChapterInfo != null)
                {
                    if (onLineChapterInfo.getId().equalsIgnoreCase(chapterId) && !isAdded)
                    {
                        chapterIndex = i;
                        isAdded = true;
                        needMoney = onLineChapterInfo.getCoin();
                    }

                    if (isAdded)
                    {
                        chapterIds.add(onLineChapterInfo.getId());
                    }

                    if (chapterIds.size() >= 1)
                        break;
                }
            }
        }

        String channelId = ApiClient.getChannelName(getContext());
        boolean buyFlowVip = this.book.isVip();
        boolean buyAll = this.book.isNeedBuyAll();
        String bookFormat = book.getBookFormat();

        OnLineBuyResult onLineBuyResult = null;

        // The price checked against the balance comes from PayDescInfo and may differ from
        // needMoney. needMoney, the chapter's listed coin, chooses the request below.
        PayDescInfo payDescInfo = PayDescInfo.getInstance(book, needMoney);

        String tmpLogCoinInfo = payDescInfo.getPayDesc();
        int tmpNeedPayCoin = payDescInfo.getNeedPayCoin();

        LogUtil.d("buyChapter", "BuyChapterTask.run()," + tmpLogCoinInfo);

        this.payCoin = tmpNeedPayCoin;

        // Gold and coupon are added together; with no user the balance is 0. Example: gold 30 and
        // coupon 10 give 40, so a price of 50 throws.
        if (tmpNeedPayCoin > 0)
        {
            User user = UserUtil.getUser();

            int myCoinNum = 0;

            if (user != null)
            {
                myCoinNum += (int) user.getAndroidGoldNum();
                myCoinNum += user.getCoupon();
            }

            if (myCoinNum < tmpNeedPayCoin)
            {
                throw new GoldCoinTooLittleException("余额不足");
            }

        }

        List<OnLineChapterContent> contentlist = null;

        // vipFree is sent true only when the book is VIP and PayDescInfo reports a VIP user. After
        // a non-null result, the ids are appended to the bought-ids file whether or not the result
        // carries content.
        if (needMoney > 0)
        {
            boolean vipFree = false;

            if (buyFlowVip && payDescInfo.isVipUser())
            {
                vipFree = true;
            }

            onLineBuyResult = onLineApi.buyChapters(bookId, userId, chapterIds, channelId, vipFree, buyAll, bookFormat);
            if (onLineBuyResult == null)
                throw new Exception("购买失败！点击重试");
            contentlist = onLineBuyResult.getContentlist();

            if (chapterIds.size() > 0)
            {
                List<String> iIndexs = new ArrayList<>();
                for (String s : chapterIds)
                {
                    iIndexs.add(s);
                }
                DownloadOnLineFreeBookTask.saveChapterIds(iIndexs, bookId);
            }

        } else
        {
            // Free chapters skip the purchase call; a null response leaves contentlist null, so no
            // file is written and the book is not saved.
            OnLineChapterContent onLineChapterContent = onLineApi.getChapterContent(bookId, userId, chapterIds.get(0), channelId, bookFormat);
            if (onLineChapterContent != null)
            {
                contentlist = new ArrayList<>();
                contentlist.add(onLineChapterContent);
            }

        }

        if (contentlist != null && contentlist.size() > 0)
        {
            // Each text is written only when isValidContent accepts it; a failed write is printed
            // and the loop continues with the next chapter.
            for (OnLineChapterContent onLineChapterContent : contentlist)
            {
                if (onLineChapterContent.getContent().length() > 0)
                {
                    try
                    {
                        String path = PathUtil.getChapterFilePath(bookId, onLineChapterContent.getID());
                        if (DownloadOnLineFreeBookTask.isValidContent(onLineChapterContent.getContent()))
                        {
                            IOUtil.saveFileForText(path, onLineChapterContent.getContent());
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // The last entry of the filtered list sets the book's last update order, and download
            // status 1 is stored with it.
            OnLineChapterInfo lcInfo = onLineChapterInfos.get(onLineChapterInfos.size() - 1);
            this.book.setLastUpdateChapterOrder(lcInfo.getOrder());
            this.book.setDownloadStatus(1);

            long downloadTime = System.currentTimeMillis();
            int groupId = 0;
            // An existing row keeps its group id, download time and primary category, so saving
            // does not reset them; a new book gets group 0 and the current time.
            Book bookTmp = bookDao.getBook(this.book.getBookID());
            if (bookTmp != null)
            {
                groupId = bookTmp.getGroupId();
                downloadTime = bookTmp.getDownloadTime();
                book.setPrimaryCategory(bookTmp.getPrimaryCategory());
            }

            this.book.setDownloadTime(downloadTime);
            this.book.setGroupId(groupId);
            bookDao.saveBook(this.book);

        }

        // The purchase event is logged only when the paid request ran, because the free branch
        // leaves onLineBuyResult null.
        if (onLineBuyResult!=null)
        {
            AnalyticsUtil.onEvent("Purchase_Succeed","单章购买"+ AnalyticsUtil.getBookLabel(book));
        }

        return onLineBuyResult;
    }

    @Override
    public String getUserId()
    {
        return userId;
    }

    public Book getBook()
    {
        return book;
    }

    public String getChapterId()
    {
        return chapterId;
    }

    public int getTaskType()
    {
        return buyType;
    }

    public int getChapterIndex()
    {
        return chapterIndex;
    }

    @Override
    public CHECK_LOGIN_LEVEL getLoginLevel()
    {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }


    public Bundle getExtras()
    {
        return extras;
    }

    public void setExtras(Bundle extras)
    {
        this.extras = extras;
    }

    @Override
    protected Object call(Account account) throws Exception
    {
        return this.buyChapter(account);
    }
}
