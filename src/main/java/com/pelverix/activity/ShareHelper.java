package com.pelverix.activity;

import android.app.Activity;
import android.graphics.Bitmap;

import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.common.ShareCallback;
import com.pelverix.model.Book;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import api.ApiClient;

/**
 * Shares a web page or a book through the Umeng share SDK: show()/show2() open the share board,
 * share(SHARE_MEDIA) shares straight to one platform. The outcome goes to the ShareCallback given
 * with setShareInfo and, when toastResult is set, is also shown as a toast.
 */
public class ShareHelper {

    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};

    /** Longest share description; longer text is cut with "…". */
    private static final int MAX_DESCRIPTION = 100;

    private Activity activity;
    private boolean toastResult;
    private ShareCallback callback;

    private String title;
    private String content;
    private String imageUrl;
    private String targetUrl;
    private Bitmap thumbBitmap;
    private String bookId;
    private Book book;

    public ShareHelper(Activity activity, boolean toastResult) {
        this.activity = activity;
        this.toastResult = toastResult;
    }

    /** The page of the book on the book site. */
    public static String getBookUrl(Book book) {
        return bookUrl(book.getBookID());
    }

    private static String bookUrl(String bookId) {
        try {
            return ApiClient.getBaseUrl() + "/Book/Detail?bookId=" + URLEncoder.encode(bookId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** "《title》" followed by the book's description (its intro when there is none), cut to 100 characters. */
    public String getShareDescription(Book book) {
        String desc = StringUtil.isNotEmpty(book.getBookDesc()) ? book.getBookDesc() : book.getBookIntre();
        String text = "《" + book.getBookTitle() + "》" + (desc == null ? "" : desc.trim());
        return text.length() > MAX_DESCRIPTION ? text.substring(0, MAX_DESCRIPTION - 1) + "…" : text;
    }

    /**
     * Content for show2(). The icon is the thumbnail; the image is used instead when there is no icon.
     */
    public void setShareInfo(String title, String content, String iconUrl, String imageUrl, String targetUrl,
            ShareCallback callback) {
        this.title = title;
        this.content = content;
        this.imageUrl = StringUtil.isNotEmpty(iconUrl) && iconUrl.trim().length() > 0 ? iconUrl : imageUrl;
        this.targetUrl = targetUrl;
        this.callback = callback;
    }

    /** Content for show(): the book's title, description, cover and page. */
    public void setBook(Book book) {
        this.book = book;
        this.title = book.getBookTitle();
        this.content = getShareDescription(book);
        this.imageUrl = book.getGenericBookCoverURL();
        this.targetUrl = getBookUrl(book);
        this.bookId = book.getBookID();
    }

    public void setShareContent(String desc, String url, Bitmap bitmap) {
        this.content = desc;
        this.targetUrl = url;
        this.thumbBitmap = bitmap;
    }

    /** The book whose page is shared when no URL was set. */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /** Opens the share board for the book given with setBook. */
    public void show() {
        if (book != null) {
            action().setDisplayList(PLATFORMS).open();
        }
    }

    /** Opens the share board for the content given with setShareInfo. */
    public void show2() {
        action().setDisplayList(PLATFORMS).open();
    }

    /** Shares straight to one platform. */
    public void share(SHARE_MEDIA media) {
        action().setPlatform(media).share();
    }

    /** Drops the screen and the callback once the outcome is known. */
    public void release2() {
        activity = null;
        callback = null;
    }

    private ShareAction action() {
        String url = StringUtil.isNotEmpty(targetUrl) ? targetUrl : (bookId != null ? bookUrl(bookId) : "");
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(content);
        if (thumbBitmap != null) {
            web.setThumb(new UMImage(activity, thumbBitmap));
        } else if (StringUtil.isNotEmpty(imageUrl)) {
            web.setThumb(new UMImage(activity, imageUrl));
        }
        return new ShareAction(activity).withText(content).withMedia(web).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                toast("分享成功");
                if (callback != null) {
                    callback.onShareSuccess(platform, ShareHelper.this);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                toast("分享失败");
                if (callback != null) {
                    callback.onShareFailed(ShareHelper.this);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                toast("分享取消");
                if (callback != null) {
                    callback.onShareFailed(ShareHelper.this);
                }
            }
        });
    }

    private void toast(String msg) {
        if (toastResult && activity != null) {
            ToastUtil.show(activity, msg);
        }
    }
}
