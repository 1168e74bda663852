/*
 * Buys a list of online chapters for the logged-in account in one request and writes the returned
 * chapter text to local files. buyChapters decides whether access is VIP-free or priced in coins,
 * and refuses limited-free and discounted books. It checks the cached user balance, then either
 * calls bookApi.buyChapters when coinPrice is above zero or fetches only the first chapter's
 * content. After saving, it can look up targetChapterIndex in the stored chapter list, so
 * setTargetChapterId must be called before the task runs. vipFree and targetChapterIndex are
 * results for callers to read after call().
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AnalyticsUtil;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import api.ApiClient;
import api.BookService;

import java.util.ArrayList;
import java.util.List;

public class BatchBuyChapterTask extends AccountAuthenticatedTask {

    @Inject
    BookService bookApi;

    List<OnLineChapterInfo> chapters;

    /**
     * Price in coins for the whole batch; volatile so a value set through setCoinPrice on another
     * thread is seen by buyChapters.
     */
    private volatile int coinPrice;
    private final Book book;
    private final String bookFormat;
    final boolean bookVip;
    final boolean hasFree;
    final boolean hasDiscount;
    /**
     * Used only in the error message for discounted books; 0 when the book has no discount.
     */
    final int discountGoldNum;
    private final boolean needBuyAll;

    String bookId=null;

    /**
     * Set on each buyChapters run that gets past the empty-list and network checks; false until
     * then.
     */
    private boolean vipFree=false;

    private String targetChapterId;
    /**
     * Stays 0 when no target id is set or the id is not found in the stored chapter list.
     */
    private int targetChapterIndex=0;

    public BatchBuyChapterTask(Context context, final Book book,List<OnLineChapterInfo> chapters, int coinPrice) {
        super(context);
        this.book=book;
        this.bookId=book.getBookID();
        this.bookFormat=book.getBookFormat();
        this.bookVip=book.isVip();

        this.hasFree = book.hasFree();
        this.hasDiscount = book.hasDiscount();

        if(hasDiscount){
            discountGoldNum=book.getDiscountGoldNum();
        }else {
            discountGoldNum=0;
        }

        this.chapters=chapters;
        this.coinPrice=coinPrice;

        this.needBuyAll=book.isNeedBuyAll();
    }


    public boolean isVipFree() {
        return vipFree;
    }

    @Override
    public Boolean call(Account account) throws Exception {
        return buyChapters(account);
    }

    public Boolean buyChapters(Account account) throws Exception {
        // A null or empty chapter list returns null, not false, so callers must handle a null
        // Boolean.
        if(chapters==null||chapters.size()==0){
            return null;
        }
        if (!NetworkUtil.isAvailable(getContext())) {
            throw new NetworkInvalableException();
        }

        List<String> cids=new ArrayList<String>();

        for (OnLineChapterInfo chapterInfo : chapters) {
            cids.add(chapterInfo.getId());
        }

        String cn= ApiClient.getChannelName(getContext());
        boolean vfree;
        String buyTxt;



        int compareCoinPrice = 0;
        List<OnLineChapterContent> contentList = null;

        VipInfo vipInfo= UserUtil.getVipInfo();
        // VIP-free needs a VIP book and positive remaining VIP free time; then compareCoinPrice
        // stays 0 and the balance check is skipped.
        vfree=bookVip&&vipInfo!=null&&(vipInfo.getVipFreeTime()>0);
        vipFree=vfree;
        if(vfree){
            buyTxt="VIP";
            compareCoinPrice = 0;
        }else {
            // Without VIP-free access, limited-free and discounted books end here with an
            // exception whose text is a user-facing message.
            if(hasFree){
                throw new Exception("限免书籍不支持批量下载！");
            }else {
                if(hasDiscount){
                    throw new Exception(discountGoldNum + "分一章"+"书籍不支持批量购买！");
                }else {
                    buyTxt=coinPrice+"金币";
                    compareCoinPrice = coinPrice;
                }
            }
        }
        LogUtil.d("buyChapter","BatchDownloadAllTask.run(),"+buyTxt);

        //检查余额
        if(compareCoinPrice>0) {
            // Balance is Android gold plus coupons, and 0 with no cached user, so any positive
            // price then fails. Example: 30 gold plus 20 coupons gives 50, enough for price 50 but
            // not 51.
            User user = UserUtil.getUser();
            //判断阅币余额是否足够。
            int coinBalance = 0;
            if (user != null) {
                int agn = (int) user.getAndroidGoldNum();
                int c = user.getCoupon();
                coinBalance = agn + c;
            }
            if (coinBalance < compareCoinPrice) {
                throw new GoldCoinTooLittleException("余额不足");
            }
        }

        // This branch tests coinPrice, not compareCoinPrice, so a VIP-free batch with a positive
        // price still goes through buyChapters, with dis true; price 0 takes the single-chapter
        // path.
        if(coinPrice>0){
            boolean dis=bookVip&&vipInfo!=null&&(vipInfo.getVipFreeTime()>0);
            OnLineBuyResult buyResult = bookApi.buyChapters(
                bookId,
                account.name,
                cids,
                cn,
                dis,
                needBuyAll,
                bookFormat);
            if(buyResult!=null){
                contentList=buyResult.getContentlist();
            }
            if(buyResult==null){
                throw new Exception("购买失败！点击重试");
            }else if(chapters.size()>0){
                {
                    String ct="";
                    if(needBuyAll){
                        ct="全本购买";
                    }else {
                        // Analytics label: exactly 10, 40 or 100 chapters are labeled as the last
                        // N; other counts fall into a hundred bucket, e.g. 57 gives 0-100 and 230
                        // gives 200-300.
                        int cidcount = cids.size();
                        if(cidcount==10||cidcount==40||cidcount==100){
                            ct="后" + cidcount+"章" ;
                        }else {
                            int temp = (cidcount / 100);
                            int start = temp * 100;
                            int end = start + 100;
                            ct="自定义(" + start + "-" + end + ")";
                        }
                    }
                    AnalyticsUtil.onEvent("Purchase_Succeed",ct+ AnalyticsUtil.getBookLabel(book));
                }

                DownloadOnLineFreeBookTask.saveChapterIds(cids,bookId);
            }
        }else {
            // At price 0 only the first chapter id is fetched, so a longer list yields at most one
            // saved chapter.
            OnLineChapterContent content = bookApi.getChapterContent(bookId, account.name, cids.get(0), cn,bookFormat);
            if (content != null) {
                contentList=new ArrayList<OnLineChapterContent>();
                contentList.add(content);
            }
        }



        boolean worked=false;

        // worked is true whenever at least one content entry came back, even if every save is
        // skipped by isValidContent or fails; save errors are only printed.
        if(contentList!=null&&contentList.size()>0){
            worked=true;
            for (OnLineChapterContent temp:contentList){
                if (temp != null && StringUtil.isNotEmpty(temp.getContent())) {
                    try {
                        String save = PathUtil.getChapterFilePath(bookId, temp.getID());
                        if (DownloadOnLineFreeBookTask.isValidContent(temp.getContent())) {
                            IOUtil.saveFileForText(save, temp.getContent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The target is matched case-insensitively against ids in the locally stored chapter
            // list, and the first match's position becomes the index.
            if(StringUtil.isNotEmpty(targetChapterId)){
                List<OnLineChapterInfo> chapterInfoList= DownloadOnLineFreeBookTask.loadChapterList(bookId);
                if(chapterInfoList!=null&&chapterInfoList.size()>0){
                    for(int i=0;i<chapterInfoList.size();i++){
                        OnLineChapterInfo info=chapterInfoList.get(i);
                        if(targetChapterId.equalsIgnoreCase(info.getId())){
                            targetChapterIndex=i;
                            break;
                        }
                    }
                }
            }
        }

        return worked;
    }

    @Override
    public CHECK_LOGIN_LEVEL getLoginLevel() {
        return CHECK_LOGIN_LEVEL.NORMAL;
    }

    public List<OnLineChapterInfo> getChapters() {
        return chapters;
    }

    public int getCoinPrice() {
        return coinPrice;
    }

    public String getBookId() {
        return bookId;
    }

    public Book getBook() {
        return book;
    }

    public void setTargetChapterId(String targetChapterId) {
        this.targetChapterId = targetChapterId;
    }

    public int getTargetChapterIndex() {
        return targetChapterIndex;
    }

    public void setCoinPrice(int coinPrice) {
        this.coinPrice = coinPrice;
    }
}
