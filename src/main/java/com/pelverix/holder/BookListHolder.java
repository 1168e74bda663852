/*
 * Fills one book row from a BookItem: title, author, description, the first tag, optionally the
 * first category, and a cover loaded through the image loader. Data that is not a BookItem leaves
 * the row untouched. The category label can appear only when setShowCategory(true) was called
 * before the bind. The check box and rating bar of the shared layout stay hidden.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoader;

import api.ApiClient;

import java.util.List;

/**
 * 书籍列表holder
 *
 */
public class BookListHolder extends BaseCoverHolder {

    public BookListHolder(View v, Context context) {
        super(v, context);
    }

    ImageView coverImage;

    TextView titleText;

    TextView authorText;

    TextView descText;

    TextView tagText;

    TextView categoryText;

    /**
     * 需要显示category
     */
    private boolean showCategory = false;

    private int coverWidth = 0;

    @Override
    protected void initViews(View v) {

        coverImage = (ImageView) findView(R.id.item_book_list_iv);
        titleText = (TextView) findView(R.id.item_book_list_title);
        authorText = (TextView) findView(R.id.item_book_list_author);
        descText = (TextView) findView(R.id.item_book_list_desc);
        tagText = (TextView) findView(R.id.item_book_list_tag_first);
        categoryText = (TextView) findView(R.id.item_book_list_category_name);

        findView(R.id.item_book_list_cb).setVisibility(View.GONE);
        findView(R.id.item_book_list_rating_bar).setVisibility(View.GONE);

    }

    @Override
    protected void bindItem() {
        bindBookInfo();
        bindCover();
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void recycleItem() {

    }

    @Override
    protected void destroyItem() {

    }

    /**
     * Takes effect on the next bind; a row that is already bound keeps its category visibility
     * until then.
     */
    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    private void bindBookInfo() {
        Object dataObj = getItem().getData();
        if (dataObj instanceof BookItem) {
            BookItem bookItem = (BookItem) dataObj;
            titleText.setText(bookItem.getTitle());
            String author = "";
            // A null or blank author becomes an empty string, so a recycled row never keeps the
            // previous book's author.
            if (bookItem.getAuthor() != null && bookItem.getAuthor().trim().length() > 0) {
                author += bookItem.getAuthor();
            }
            authorText.setText(author);
            descText.setText(bookItem.getDesc());
            String tag = "";
            List<String> tags = bookItem.getTags();
            // Only the first tag is used. A null or empty list, or an empty first tag, hides the
            // label.
            if (tags != null && tags.size() > 0) {
                tag = tags.get(0);
            }

            if (StringUtil.isNotEmpty(tag)) {
                tagText.setText(tag);
                if (tagText.getVisibility() != View.VISIBLE) {
                    tagText.setVisibility(View.VISIBLE);
                }
            } else {
                tagText.setVisibility(View.GONE);
            }

            // With showCategory false, the label is always hidden, whatever categories the book
            // has.
            if (showCategory) {
                String category = "";
                List<String> cates = bookItem.getCategories();
                if (cates != null && cates.size() > 0) {
                    category = cates.get(0);
                }

                if (StringUtil.isNotEmpty(category)) {
                    categoryText.setText(category);
                    if (categoryText.getVisibility() != View.VISIBLE) {
                        categoryText.setVisibility(View.VISIBLE);
                    }
                } else {
                    categoryText.setVisibility(View.GONE);
                }
            } else {
                categoryText.setVisibility(View.GONE);
            }

        }

    }

    private void bindCover() {
        Object dataObj = getItem().getData();

        if (dataObj instanceof BookItem) {
            BookItem bookItem = (BookItem) dataObj;
            // The 80dp width is converted to pixels on the first bind and kept for later binds.
            if (coverWidth == 0) {
                coverWidth = ScreenUtil.dip2px(getContext(), 80);
            }
            // A null or blank image path shows the default cover. If building the CDN URL or
            // starting the load throws, the row falls back to the same drawable.
            if (bookItem.getImg() == null || bookItem.getImg().trim().length() == 0) {
                coverImage.setImageResource(R.drawable.ic_book_default);
            } else {
                try {
                    ImageLoader.displayImage(ApiClient.getCdnUrl(bookItem.getImg()), bookItem, coverImage);
                } catch (Exception e) {
                    coverImage.setImageResource(R.drawable.ic_book_default);
                }
            }
        }

    }

}
