/*
 * Binds a book comment item into a list row: the like and reply counts, the book title wrapped in
 * 《》, and two decoded texts styled through ColorSpanUtil into expandable span views. Taps on
 * highlighted text in either span view come back to this holder, which opens a book list for a
 * bracketed title or, when a config flag equals 1, a web search page.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.WebViewAllIntentSearchActivity;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ColorSpanUtil;
import com.pelverix.util.UserUtil;
import com.pelverix.widget.ExpandableSpanTextView;

public class BookCommentHolder2 extends BaseViewHolder<BookCommentItem, Void> implements
        ExpandableSpanTextView.OnHighlightTextListener {

    private ExpandableSpanTextView sourceView;
    private ExpandableSpanTextView replyView;
    private TextView bookNameView;
    private TextView likeView;
    private TextView commentNumView;



    /**
     * One span builder per holder, reused for both text views on every bind.
     */
    private ColorSpanUtil spanBuilder = new ColorSpanUtil();

    public BookCommentHolder2(View itemView, Context myContext) {
        super(itemView, myContext);
    }

    @Override
    protected void onInitViews(View v) {
        sourceView = (ExpandableSpanTextView) find(R.id.item_my_replay_group_list_source);
        replyView = (ExpandableSpanTextView) find(R.id.item_my_replay_group_list_replay);
        bookNameView = (TextView) find(R.id.item_my_replay_group_list_book_name);
        likeView = (TextView) find(R.id.item_my_replay_group_list_well);
        commentNumView = (TextView) find(R.id.item_my_replay_group_list_commentNum);
        // Registering here routes taps on highlighted spans in either view to
        // onHighlightTextClick.
        sourceView.setOnHighlightTextListener(this);
        replyView.setOnHighlightTextListener(this);
    }

    @Override
    protected void onBindItem() {
        BookCommentItem bookCommentItem = getItem().getData();
        // When the item carries no data, the row keeps whatever the previous bind put in its
        // views.
        if (bookCommentItem != null) {
            BookItem bookItem = bookCommentItem.getBook();
            likeView.setText("点赞 " + bookCommentItem.getRank());
            commentNumView.setText("评论 " + bookCommentItem.getReply());
            bookNameView.setText("《" + bookItem.getTitle() + "》");
            // The intro goes into replyView and the content into sourceView. Both are decoded
            // first and passed with no extra span arguments.
            spanBuilder.setSpanText(StringUtil.decode(bookCommentItem.getIntro()), null, null, replyView);
            spanBuilder.setSpanText(StringUtil.decode(bookCommentItem.getContent()), null, null, sourceView);
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onDestroy() {

    }

    @Override
    public void onHighlightTextReady(String originalText, String newText) {

    }

    @Override
    public void onHighlightTextClick(String text) {
        // Text that starts with 《 opens the book list. substring drops the first and last
        // characters, so 《ABC》 becomes ABC.
        if (text.startsWith("《")) {
            getMyContext().startActivity(BookListActivity.createIntent(getMyContext(), text.substring(1, text.length() - 1)));
        } else {
            // Any other highlighted text opens the search page only when this config value is 1;
            // otherwise the tap does nothing. The same first-and-last-character trim applies.
            if (UserUtil.getUmengAllConfig().getOpenDiskGuaHao() == 1) {
                getMyContext().startActivity(WebViewAllIntentSearchActivity.createIntent(getMyContext(), text.substring(1, text.length() - 1)));
            }
        }
    }

}
