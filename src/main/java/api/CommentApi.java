package api;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.enums.OrderType;
import com.pelverix.exception.ServerException;
import com.pelverix.model.BookCommentNew;
import com.pelverix.model.BookPost;
import com.pelverix.model.BookPostReply;
import com.pelverix.model.CommentReplyNew;
import com.pelverix.model.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Comment server calls: the replies to a comment, the posts about a book, the book club's posts and a
 * book's comments, page by page.
 * Replies are Result envelopes; status "1" is success.
 */
public class CommentApi extends ApiClient {

    /**
     * One page of the replies to a comment.
     */
    public CommentReplyNew getCommentReplies(String commentId, int page) throws Exception {
        String url = getApiUrl("/Api/Comment/GetCommentReplies");
        Map<String, String> params = new HashMap<String, String>();
        params.put("commentId", commentId);
        params.put("page", String.valueOf(page));
        Type type = new TypeToken<Result<CommentReplyNew>>() {}.getType();
        Result<CommentReplyNew> ret = get(url, params, type);
        return ret.getReturnJSON();
    }

    /**
     * One page of the posts and replies about a book.
     */
    public BookPostReply getPostReply(String bookId, int page) throws Exception {
        String url = getApiUrl("/Api/Comment/GetPostReply");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("page", String.valueOf(page));
        Type type = new TypeToken<Result<BookPostReply>>() {}.getType();
        Result<BookPostReply> ret = get(url, params, type);
        return ret.getReturnJSON();
    }

    /**
     * One page of the book club's posts in the given order (the order's name, e.g. "latest").
     */
    public BookPost getPostList(int page, OrderType orderType) throws Exception {
        String url = getApiUrl("/Api/Comment/GetPostList");
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("order", String.valueOf(orderType));
        Type type = new TypeToken<Result<BookPost>>() {}.getType();
        Result<BookPost> ret = get(url, params, type);
        return ret.getReturnJSON();
    }

    /**
     * One page of a book's comments in the given order (the order's name, e.g. "latest").
     */
    public BookCommentNew getBookComments(String bookId, OrderType orderType, int page) throws Exception {
        String url = getApiUrl("/Api/Comment/GetBookComments");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", bookId);
        params.put("order", String.valueOf(orderType));
        params.put("page", String.valueOf(page));
        Type type = new TypeToken<Result<BookCommentNew>>() {}.getType();
        Result<BookCommentNew> ret = get(url, params, type);
        return ret.getReturnJSON();
    }

    /**
     * GET and parse the Result envelope; throws on an empty or unreadable reply or a status other than "1".
     */
    private static <T> Result<T> get(String url, Map<String, String> params, Type type) throws Exception {
        String apiName = getLastPathSegment(url);
        String str = requestGet(url, params, String.class);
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
        if (!"1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))) {
            throw new ServerException(apiName, ret.getMessage());
        }
        return ret;
    }
}
