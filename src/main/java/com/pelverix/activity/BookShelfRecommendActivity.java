/*
 * Loads the recommended books in the background and builds a stack of card views inside cardsView:
 * a guide card first, then one card per book, then a closing end card. Cards are added from last
 * to first so that the guide is the last child added. Taps on the guide or on a book card's like
 * and dislike buttons all go to onClick, which removes the topmost child. A tap on the rest of a
 * book card reaches onCardItemClick through the listener passed to each RecommendBookItem.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.core.sdk.core.ActionBarMenu;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.RecommendBook;
import com.pelverix.model.RecommendBookItem;
import com.pelverix.model.RecommendEmptyItem;
import com.pelverix.model.RecommendGuideItem;
import com.pelverix.widget.cardview.StacksCardViewItem;

import java.util.ArrayList;
import java.util.List;

import api.UserApi;
import roboguice.inject.InjectView;

/**
 * A recommended bookshelf: the recommended books (UserApi.getRecommendBooks) as stacked cards under a guide card
 * and over an end card. A tap on the guide, or on a book card's like or dislike, puts the top card away; a tap on a
 * book card opens the book's details.
 */
public class BookShelfRecommendActivity extends SupperActivity implements View.OnClickListener,
        RecommendBookItem.OnStacksCardViewItemClickListener {

    @Inject
    UserApi userApi;

    @InjectView(R.id.act_bf_recommend_cards)
    FrameLayout cardsView;

    public static Intent getLaunchIntent(Context context, String recommendId) {
        Intent intent = new Intent(context, BookShelfRecommendActivity.class);
        intent.putExtra("recommend_id", recommendId);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_bf_recommend;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("推荐书架");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // call() fetches the list, and the result reaches showCards only through onSuccess, so no
        // card is built until the fetch succeeds.
        new BaseTask<List<RecommendBook>>(this) {
            @Override
            public List<RecommendBook> call() throws Exception {
                return userApi.getRecommendBooks();
            }

            @Override
            protected void onSuccess(List<RecommendBook> books) throws Exception {
                showCards(books);
            }
        }.execute();
    }

    private void showCards(List<RecommendBook> books) {
        List<StacksCardViewItem> items = new ArrayList<StacksCardViewItem>();
        items.add(new RecommendGuideItem(this, R.drawable.ic_bfr_guide1, R.drawable.ic_bfr_guide3));
        // A null list adds no book cards, so only the guide and end cards appear. With 3 books
        // there are 5 items in all.
        for (int i = 0; books != null && i < books.size(); i++) {
            RecommendBook book = books.get(i);
            RecommendBookItem item = new RecommendBookItem(this, book.getId(), book.getTitle(), 0,
                    book.getImg(), book.getTitle(), book.getDesc(), 0, this);
            // The index counts among the books only. The guide card is not counted, so book i sits
            // at position i + 1 in items.
            item.setIndex(i);
            items.add(item);
        }
        items.add(new RecommendEmptyItem(this, "没有更多推荐了"));
        // the first card lies on top
        for (int i = items.size() - 1; i >= 0; i--) {
            // No view is passed in for reuse, so each item creates a fresh view, parented to
            // cardsView.
            View card = items.get(i).getView(null, cardsView);
            // The view's tag tells the card kinds apart. The end card matches neither branch, so
            // it gets no listener and no tap ever removes it.
            if (card.getTag() instanceof RecommendBookItem.ViewHolder) {
                ((RecommendBookItem.ViewHolder) card.getTag()).ivLove.setOnClickListener(this);
                ((RecommendBookItem.ViewHolder) card.getTag()).ivDel.setOnClickListener(this);
            } else if (RecommendGuideItem.BF_GUIDE_TAG.equals(card.getTag())) {
                card.setOnClickListener(this);
            }
            cardsView.addView(card);
        }
    }

    @Override
    public void onClick(View v) {
        // Removes whichever child was added last, which is the top card, whatever view was tapped.
        cardsView.removeViewAt(cardsView.getChildCount() - 1);
    }

    @Override
    public void onCardItemClick(String bookId, String bookName) {
        // tag is the inherited field from SupperActivity, passed on to the details screen
        // unchanged.
        startActivity(BookDetailsActivity.createIntent(this, bookId, bookName, tag));
    }
}
