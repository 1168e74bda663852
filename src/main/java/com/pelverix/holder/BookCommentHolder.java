/*
 * Shows one book comment row: the commenter's avatar, nick, a star rating, like and reply counts,
 * the quoted comment text and its time, plus a card for the commented book that reuses the
 * book-list layout. Binding fills the text first and then loads both images; a refresh re-fills
 * only the text. Clicks on the avatar open the user's profile, and clicks on the book card open
 * its details page. Both look up the current item when clicked. Clicked highlight text opens
 * either a web search or a book list, chosen by a config flag read once when the holder is built.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookDetailsActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.PersonHomePageActivityNew;
import com.pelverix.activity.WebViewAllIntentSearchActivity;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.UserItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ColorSpanUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.ExpandableSpanTextView;

import api.ApiClient;

public class BookCommentHolder extends BaseCategoryHolder implements View.OnClickListener, ExpandableSpanTextView.OnHighlightTextListener {

    private CircleImageView avatarImage;

    private TextView nameText;

    private RatingBar ratingBar;

    private TextView timeText;

    private ExpandableSpanTextView contentText;

    private View bookLayout;

    private ImageView bookCover;

    private TextView bookTitle;

    private TextView bookAuthor;

    private TextView bookDesc;

    private TextView praiseText;

    private TextView replyCountText;

    private ColorSpanUtil textFormatter = new ColorSpanUtil();

    /**
     * Overwritten in the constructor with the app config value (true only when getOpenDiskGuaHao
     * is 1), so a config change does not reach a holder that already exists.
     */
    private boolean openDiskEnabled = true;

    public BookCommentHolder(View v, Context context) {
        super(v, context);
        openDiskEnabled = UserUtil.getUmengAllConfig().getOpenDiskGuaHao() == 1;
    }

    @Override
    protected void initViews(View v) {
        avatarImage = (CircleImageView) findView(R.id.layout_comment_banner_icon_id);
        nameText = (TextView) findView(R.id.layout_comment_banner_name_id);
        ratingBar = (RatingBar) findView(R.id.layout_comment_banner_rating_id);
        timeText = (TextView) findView(R.id.layout_comment_banner_extra_id);
        contentText = (ExpandableSpanTextView) findView(R.id.layout_comment_text_id);

        bookLayout = findView(R.id.item_book_list_layout);
        bookCover = (ImageView) findView(R.id.item_book_list_iv);
        bookTitle = (TextView) findView(R.id.item_book_list_title);
        bookAuthor = (TextView) findView(R.id.item_book_list_author);
        bookDesc = (TextView) findView(R.id.item_book_list_desc);

        praiseText = (TextView) findView(R.id.item_book_comment_boutique_list_well);
        replyCountText = (TextView) findView(R.id.item_book_comment_boutique_list_comment);

        // The shared book-list layout's check box, first tag and category views are hidden once
        // here, because this row never fills them.
        findView(R.id.item_book_list_cb).setVisibility(View.GONE);
        findView(R.id.item_book_list_tag_first).setVisibility(View.GONE);
        findView(R.id.item_book_list_category_name).setVisibility(View.GONE);

        avatarImage.setOnClickListener(this);
        bookLayout.setOnClickListener(this);
    }

    @Override
    protected void bindData() {
        bindComment();
        bindImages();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRefreshView() {
        bindComment();
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onClick(View v) {
        // If the data is of any other type, both click targets do nothing.
        Object dataObj = getItem().getData();
        BookCommentItem commentItem = null;

        if (dataObj instanceof BookCommentItem) {
            commentItem = (BookCommentItem) dataObj;
        }

        if (commentItem != null) {
            if (v == avatarImage) {
                String uid = commentItem.getUser().getId();
                // The profile opens only for a non-empty user id, and only when the app config
                // value getOpenPersonHomePage is 1.
                if (StringUtil.isNotEmpty(uid)) {

                    if (UserUtil.getUmengAllConfig().getOpenPersonHomePage() == 1) {
                        getContext().startActivity(PersonHomePageActivityNew.createIntent(getContext(), uid));
                    }

                }
            } else if (v == bookLayout) {
                // An empty book id opens nothing. Otherwise the details page gets the id, the
                // title and a source tag of the class's simple name plus "_a".
                BookItem bookItem = commentItem.getBook();
                String bookID = bookItem.getId();
                if (!StringUtil.isEmpty(bookID)) {
                    getContext().startActivity(BookDetailsActivity.createIntent(getContext(), bookID, bookItem.getTitle(), BookCommentHolder.class.getSimpleName() + "_a"));
                }
            }
        }
    }

    private void bindComment() {
        Object dataObj = getItem().getData();
        if (dataObj instanceof BookCommentItem) {
            BookCommentItem commentItem = (BookCommentItem) dataObj;
            UserItem user = commentItem.getUser();
            BookItem book = commentItem.getBook();
            String userNick = user.getNick();
            nameText.setText(userNick);

            // The rating bar shows half the item's ranking, so a ranking of 8 gives 4 stars.
            ratingBar.setRating(commentItem.getRanking() / 2);
            praiseText.setText("点赞 " + commentItem.getRank());
            replyCountText.setText("评论 " + commentItem.getReply());

            bookTitle.setText(book.getTitle());
            bookAuthor.setText(book.getAuthor());
            bookDesc.setText(book.getDesc());

            // The decoded content is wrapped in quotation marks before span formatting, and it is
            // passed with a null user id and nick.
            String userComments = "“ " + StringUtil.decode(commentItem.getContent()) + " ”";

            textFormatter.setSpanText(userComments, null, null, contentText);

            ColorSpanUtil.setTimeText(commentItem.getDateMills(), timeText);

        }
    }

    /**
     * Loads the avatar and the cover separately, and each falls back to its own default drawable.
     */
    private void bindImages() {
        Object dataObj = getItem().getData();
        if (dataObj instanceof BookCommentItem) {
            BookCommentItem commentItem = (BookCommentItem) dataObj;
            String iconUrl = commentItem.getUser().getIcon();
            String coverUrl = commentItem.getBook().getImg();
            loadAvatar(iconUrl);
            loadBookCover(coverUrl);
        }
    }

    /**
     * An empty URL sets the default avatar at once. Otherwise the CDN form of the URL goes to the
     * image loader with the default drawable. If building or starting that request throws, the
     * default is set directly.
     */
    private void loadAvatar(String remoteUrl) {
        if (StringUtil.isEmpty(remoteUrl)) {
            avatarImage.setImageResource(R.drawable.ic_user_default);
        } else {
            try {
                String url = ApiClient.getCdnUrl(remoteUrl);
                com.pelverix.util.ImageLoader.displayImage(url, url, avatarImage, R.drawable.ic_user_default);
            } catch (Exception e) {
                avatarImage.setImageResource(R.drawable.ic_user_default);
            }
        }
    }

    /**
     * Same steps as loadAvatar, using the default book drawable instead.
     */
    private void loadBookCover(String remoteUrl) {
        if (StringUtil.isEmpty(remoteUrl)) {
            bookCover.setImageResource(R.drawable.ic_book_default);
        } else {
            try {
                String url = ApiClient.getCdnUrl(remoteUrl);
                com.pelverix.util.ImageLoader.displayImage(url, url, bookCover, R.drawable.ic_book_default);
            } catch (Exception e) {
                bookCover.setImageResource(R.drawable.ic_book_default);
            }
        }
    }

    @Override
    public void onHighlightTextReady(String originalText, String newText) {

    }

    /**
     * Text starting with 《 always opens the book list; other text opens web search only when
     * openDiskEnabled. Either way the first and last characters are dropped, so 《abc》 becomes abc.
     */
    @Override
    public void onHighlightTextClick(String text) {
        if (openDiskEnabled && !text.startsWith("《")) {
            getContext().startActivity(WebViewAllIntentSearchActivity.createIntent(getContext(), text.substring(1, text.length() - 1)));
        } else {
            getContext().startActivity(BookListActivity.createIntent(getContext(), text.substring(1, text.length() - 1)));
        }
    }
}
