package api;

import android.text.TextUtils;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.enums.VIPReqType;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.ServerException;
import com.pelverix.model.Book;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.BookReviewInfo;
import com.pelverix.model.BookRewards;
import com.pelverix.model.BookTag;
import com.pelverix.model.BuyChapterResult;
import com.pelverix.model.Comments;
import com.pelverix.model.HotModel;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.Result;
import com.pelverix.model.Special;
import com.pelverix.model.VipCard;
import com.pelverix.model.bookdetail.BookItem;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Book server calls: book lists and details, chapters, purchases, favourites, VIP books and
 * cards, reading-time logs. Replies are Result envelopes; status "1" is success and "2" on a
 * purchase means the balance is too low.
 */
public class BookService extends ApiClient {

    /** Result status of a purchase the user's balance does not cover. */
    private static final String STATUS_GOLD_TOO_LITTLE = "2";

    /**
     * Books by id; several ids are joined with ":::".
     */
    public List<Book> getBooksByIds(String bookIds) throws Exception {
        String url = getApiUrl("/Api/Book/GetBooksByIds");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookIds", bookIds);
        Type type = new TypeToken<Result<List<Book>>>() {}.getType();
        Result<List<Book>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * The book with this id, as a list (empty if the server has none).
     */
    public List<Book> getBooksById(String bookId) throws Exception {
        return getBooksByIds(bookId);
    }

    /**
     * One page of the books on a user's cloud shelf.
     */
    public List<Book> getUserBooks(String uid, String pwd, int page) throws Exception {
        String url = getApiUrl("/Api/User/GetUserBooks");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", uid);
        params.put("password", pwd);
        params.put("page", String.valueOf(page));
        Type type = new TypeToken<Result<List<Book>>>() {}.getType();
        Result<List<Book>> ret = request(HttpUtil.Method.POST, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * One page of the book reviews.
     */
    public List<BookReviewInfo> getReviews(int page) throws Exception {
        String url = getApiUrl("/Api/Book/GetBookReviews");
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        Type type = new TypeToken<Result<List<BookReviewInfo>>>() {}.getType();
        Result<List<BookReviewInfo>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * The tags of a book.
     */
    public List<BookTag> getBookTags(String bookId) throws Exception {
        String url = getApiUrl("/Api/Book/GetBookTags");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        Type type = new TypeToken<Result<List<BookTag>>>() {}.getType();
        Result<List<BookTag>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * Tags matching a book title.
     */
    public List<BookTag> searchBookTags(String bookTitle) throws Exception {
        String url = getApiUrl("/Api/Search/SearchBookTags");
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", bookTitle);
        Type type = new TypeToken<Result<List<BookTag>>>() {}.getType();
        Result<List<BookTag>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * One page of the books whose title, author or tags match the keyword.
     */
    public List<Book> searchBooks(String keyword, int page) throws Exception {
        String url = getApiUrl("/Api/Search/SearchBooks");
        Map<String, String> params = new HashMap<String, String>();
        params.put("keyword", keyword);
        params.put("page", String.valueOf(page));
        Type type = new TypeToken<Result<List<Book>>>() {}.getType();
        Result<List<Book>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * "Everybody is watching": books readers of this book also read.
     */
    public List<BookItem> getEverybodyWatchingBooks(String bookId) throws Exception {
        String url = getApiUrl("/Api/Book/GetEverybodyWatching");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        Type type = new TypeToken<Result<List<BookItem>>>() {}.getType();
        Result<List<BookItem>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * One page of the books of a (sub-)category.
     */
    public List<Book> getCategoryBooks(String categoryId, int page) throws Exception {
        String url = getApiUrl("/Api/Book/GetCategoryBooks");
        Map<String, String> params = new HashMap<String, String>();
        params.put("categoryId", categoryId);
        params.put("page", String.valueOf(page));
        Type type = new TypeToken<Result<List<Book>>>() {}.getType();
        Result<List<Book>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * One page of the books that carry a tag.
     */
    public List<BookItem> getTagBooks(String tagId, int page) throws Exception {
        String url = getApiUrl("/Api/Book/GetTagBooks");
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagId", tagId);
        params.put("page", String.valueOf(page));
        Type type = new TypeToken<Result<List<BookItem>>>() {}.getType();
        Result<List<BookItem>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * The readers' comments shown on a book's detail page.
     */
    public List<Comments> getDetailComments(String bookId) throws Exception {
        String url = getApiUrl("/Api/Book/GetDetailComments");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        Type type = new TypeToken<Result<List<Comments>>>() {}.getType();
        Result<List<Comments>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * The book items around the given position of a book's list.
     */
    public BookItemResult getBookItem(String bookId, int position) throws Exception {
        String url = getApiUrl("/Api/Book/GetBookItem");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("position", String.valueOf(position));
        Type type = new TypeToken<Result<BookItemResult>>() {}.getType();
        Result<BookItemResult> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * One page of a series (book list); extra is "series", or "myseries" for the creator's own.
     */
    public List<Book> getSeriesBooks(String seriesId, int page, String extra) throws Exception {
        String url = getApiUrl("/Api/Book/GetSeriesBooks");
        Map<String, String> params = new HashMap<String, String>();
        params.put("seriesId", seriesId);
        params.put("page", String.valueOf(page));
        params.put("type", extra);
        Type type = new TypeToken<Result<List<Book>>>() {}.getType();
        Result<List<Book>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * One page of the series (book lists) in the store.
     */
    public List<Special> getSeriesList(int page) throws Exception {
        String url = getApiUrl("/Api/Book/GetSeriesList");
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        Type type = new TypeToken<Result<List<Special>>>() {}.getType();
        Result<List<Special>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * One page of a rank (chart) list.
     */
    public List<Book> getRankBooks(String rankId, int page) throws Exception {
        String url = getApiUrl("/Api/Rank/GetRankBooks");
        Map<String, String> params = new HashMap<String, String>();
        params.put("rankId", rankId);
        params.put("page", String.valueOf(page));
        Type type = new TypeToken<Result<List<Book>>>() {}.getType();
        Result<List<Book>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * One page of a service (column) list.
     */
    public List<Book> getServiceBooks(String rankId, int page) throws Exception {
        String url = getApiUrl("/Api/Rank/GetServiceBooks");
        Map<String, String> params = new HashMap<String, String>();
        params.put("rankId", rankId);
        params.put("page", String.valueOf(page));
        Type type = new TypeToken<Result<List<Book>>>() {}.getType();
        Result<List<Book>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * The cards of the store front (hot page) for a reading preference (channel).
     */
    public List<HotModel> getHotCards(int channel) throws Exception {
        String url = getApiUrl("/Api/Store/GetHotCards");
        Map<String, String> params = new HashMap<String, String>();
        params.put("channel", String.valueOf(channel));
        Type type = new TypeToken<Result<List<HotModel>>>() {}.getType();
        Result<List<HotModel>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * VIP books of one kind.
     */
    public BookItemResult fetchVipBooks(int pageSize, VIPReqType reqType, String token) throws Exception {
        String url = getApiUrl("/Api/Vip/GetVipBooks");
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageSize", String.valueOf(pageSize));
        params.put("reqType", reqType.name());
        params.put("token", token);
        Type type = new TypeToken<Result<BookItemResult>>() {}.getType();
        Result<BookItemResult> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * The VIP cards on sale for a VIP type.
     */
    public List<VipCard> getVipCards(int vipType) throws Exception {
        String url = getApiUrl("/Api/Vip/GetVipCards");
        Map<String, String> params = new HashMap<String, String>();
        params.put("vipType", String.valueOf(vipType));
        Type type = new TypeToken<Result<List<VipCard>>>() {}.getType();
        Result<List<VipCard>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * How many chapters of the book are free.
     */
    public int getFreeChapterCount(String bookId) throws Exception {
        String url = getApiUrl("/Api/Book/GetFreeChapterCount");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        Type type = new TypeToken<Result<Integer>>() {}.getType();
        Result<Integer> ret = request(HttpUtil.Method.GET, url, params, type);
        Integer count = checkedData(url, ret);
        return count == null ? 0 : count;
    }

    /**
     * Adds the book to the user's favourites; true if the server did.
     */
    public boolean addFavorite(String bookId, String uid, String pwd, int type) throws Exception {
        String url = getApiUrl("/Api/User/AddFavorite");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("userId", uid);
        params.put("password", pwd);
        params.put("type", String.valueOf(type));
        Result<String> ret = request(HttpUtil.Method.POST, url, params, new TypeToken<Result<String>>() {}.getType());
        return "1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()));
    }

    /**
     * Removes the book from the user's favourites; true if the server did.
     */
    public boolean removeFavorite(String bookId, String uid, String pwd) throws Exception {
        String url = getApiUrl("/Api/User/RemoveFavorite");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("userId", uid);
        params.put("password", pwd);
        Result<String> ret = request(HttpUtil.Method.POST, url, params, new TypeToken<Result<String>>() {}.getType());
        return "1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()));
    }

    /**
     * The chapter list of an online book.
     */
    public List<OnLineChapterInfo> getChapterList(String bookId) throws Exception {
        String url = getApiUrl("/Api/Chapter/GetChapterList");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        Type type = new TypeToken<Result<List<OnLineChapterInfo>>>() {}.getType();
        Result<List<OnLineChapterInfo>> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * The text of one chapter the user may read (free or already bought).
     */
    public OnLineChapterContent getChapterContent(String bookId, String userId, String chapterId, String channelId, String bookFormat) throws Exception {
        String url = getApiUrl("/Api/Chapter/GetChapterContent");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("userId", userId);
        params.put("chapterId", chapterId);
        params.put("channelId", channelId);
        params.put("bookFormat", bookFormat);
        Type type = new TypeToken<Result<OnLineChapterContent>>() {}.getType();
        Result<OnLineChapterContent> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * The opening text of a chapter, shown to a reader who has not bought it.
     */
    public String getChapterPreview(String chapterId) throws Exception {
        String url = getApiUrl("/Api/Chapter/GetChapterPreview");
        Map<String, String> params = new HashMap<String, String>();
        params.put("chapterId", chapterId);
        Type type = new TypeToken<Result<String>>() {}.getType();
        Result<String> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * Buys chapters with the user's gold and coupons and returns their text and the price paid.
     * Throws GoldCoinTooLittleException when the balance does not cover them.
     */
    public OnLineBuyResult buyChapters(String bookId, String userId, List<String> chapterIds, String channelId, boolean vipFree, boolean buyAll, String bookFormat) throws Exception {
        String url = getApiUrl("/Api/Chapter/BuyChapters");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("userId", userId);
        params.put("chapterIds", TextUtils.join(",", chapterIds));
        params.put("channelId", channelId);
        params.put("vipFree", String.valueOf(vipFree));
        params.put("buyAll", String.valueOf(buyAll));
        params.put("bookFormat", bookFormat);
        Type type = new TypeToken<Result<OnLineBuyResult>>() {}.getType();
        Result<OnLineBuyResult> ret = request(HttpUtil.Method.POST, url, params, type);
        return checkedPurchase(url, ret);
    }

    /**
     * Buys a whole book for coinAmount gold; true when bought.
     * Throws GoldCoinTooLittleException when the balance does not cover it.
     */
    public boolean buyWholeBook(String bookId, String userName, String userId, int coinAmount, boolean isVip) throws Exception {
        String url = getApiUrl("/Api/Buy/BuyWholeBook");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("userName", userName);
        params.put("userId", userId);
        params.put("coin", String.valueOf(coinAmount));
        params.put("isVip", String.valueOf(isVip));
        Result<String> ret = request(HttpUtil.Method.POST, url, params, new TypeToken<Result<String>>() {}.getType());
        checkedPurchase(url, ret);
        return true;
    }

    /**
     * Buys every chapter of a book (EPUB, PDF) and returns the gold and coupons paid.
     * Throws GoldCoinTooLittleException when the balance does not cover it.
     */
    public BuyChapterResult getBuyChapterResult(String userId, String bookId) throws Exception {
        String url = getApiUrl("/Api/Buy/BuyBookChapters");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("bookId", bookId);
        Type type = new TypeToken<Result<BuyChapterResult>>() {}.getType();
        Result<BuyChapterResult> ret = request(HttpUtil.Method.POST, url, params, type);
        return checkedPurchase(url, ret);
    }

    /**
     * Buys a book at the server's price; true when bought.
     * Throws GoldCoinTooLittleException when the balance does not cover it.
     */
    public boolean buyBook(String userName, String bookId) throws Exception {
        String url = getApiUrl("/Api/Buy/BuyBook");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("bookId", bookId);
        Result<String> ret = request(HttpUtil.Method.POST, url, params, new TypeToken<Result<String>>() {}.getType());
        checkedPurchase(url, ret);
        return true;
    }

    /**
     * One page of the rewards readers gave a book, with the number of readers and the gold in all.
     */
    public BookRewards getBookRewards(String bookId, int page) throws Exception {
        String url = getApiUrl("/Api/Book/GetBookRewards");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("page", String.valueOf(page));
        Type type = new TypeToken<Result<BookRewards>>() {}.getType();
        Result<BookRewards> ret = request(HttpUtil.Method.GET, url, params, type);
        return checkedData(url, ret);
    }

    /**
     * The user gives a book gold as a reward; true when given.
     * Throws GoldCoinTooLittleException when the balance does not cover it.
     */
    public boolean rewardBook(String bookId, String userId, int gold) throws Exception {
        String url = getApiUrl("/Api/Buy/RewardBook");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("userId", userId);
        params.put("gold", String.valueOf(gold));
        Result<String> ret = request(HttpUtil.Method.POST, url, params, new TypeToken<Result<String>>() {}.getType());
        checkedPurchase(url, ret);
        return true;
    }

    /**
     * Creates a WeChat order for a VIP purchase; the reply holds PrepayId and OutTradeNo.
     */
    public Map<String, String> createWxOrder(Map<String, String> params) throws Exception {
        String url = getServerUrl("/Order/CreateVipWechatOrder");
        Type type = new TypeToken<Result<Map<String, String>>>() {}.getType();
        Result<Map<String, String>> ret = request(HttpUtil.Method.POST, url, params, type);
        Map<String, String> order = checkedData(url, ret);
        if (order == null || order.isEmpty()) {
            throw new ServerException(getLastPathSegment(url), "微信订单创建失败");
        }
        return order;
    }

    /**
     * Uploads a batch of reading-time records under the batch id; true if the server kept them.
     */
    public boolean uploadReadLog(String uuid, List<ReadTimeItem> items) throws Exception {
        String url = getApiUrl("/Api/Statistics/UploadReadLog");
        Map<String, String> params = new HashMap<String, String>();
        params.put("uuid", uuid);
        params.put("readLogs", GsonUtil.getGson().toJson(items));
        Result<String> ret = request(HttpUtil.Method.POST, url, params, new TypeToken<Result<String>>() {}.getType());
        return "1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()));
    }

    /**
     * Sends the request and parses the Result envelope; throws on an empty or unreadable reply.
     */
    private static <T> Result<T> request(HttpUtil.Method method, String url, Map<String, String> params, Type type) throws Exception {
        String apiName = getLastPathSegment(url);
        String str;
        if (method == HttpUtil.Method.POST) {
            str = requestPost(url, params, String.class);
        } else {
            str = requestGet(url, params, String.class);
        }
        if (StringUtil.isEmpty(str)) {
            throw new ServerException(apiName, MSG_RESP_EMPTY);
        }
        Result<T> ret = null;
        try {
            ret = GsonUtil.getGson().fromJson(str, type);
        } catch (Exception e) {
        }
        if (ret == null) {
            throw new ServerException(apiName, MSG_CONVERT_ERROR);
        }
        return ret;
    }

    /**
     * The payload of a Result whose status is "1"; otherwise the server message is thrown.
     */
    private static <T> T checkedData(String url, Result<T> ret) throws Exception {
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))) {
            throw new ServerException(getLastPathSegment(url), ret.getMessage());
        }
        return ret.getReturnJSON();
    }

    /**
     * As checkedData, but status "2" (balance too low) throws GoldCoinTooLittleException.
     */
    private static <T> T checkedPurchase(String url, Result<T> ret) throws Exception {
        if (STATUS_GOLD_TOO_LITTLE.equals(StringUtil.replaceTrim_R_N(ret.getStatus()))) {
            throw new GoldCoinTooLittleException(ret.getMessage());
        }
        return checkedData(url, ret);
    }
}
