/*
 * Feeds a RecyclerView one cell per added book. onCreateViewHolder sizes the cover and title once
 * from itemWidth, and onBindViewHolder sets the title and starts the cover load each time a cell
 * is bound. addItem does not notify, so books are added before the list is shown or a notify call
 * follows.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;

/**
 * The books recommended with the sign-in reward: each cell shows the cover (itemWidth wide, 4:3
 * high) and the title.
 */
public class RecommendBookAdapter extends RecyclerView.Adapter<RecommendBookAdapter.Holder> {

    private final LayoutInflater inflater;

    private final int itemWidth;

    private final List<AdapterItem<BookItem, Object>> items = new ArrayList<>();

    public RecommendBookAdapter(Context context, int itemWidth) {
        this.inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
    }

    public void addItem(BookItem book, Object state) {
        items.add(new AdapterItem<BookItem, Object>(book, state, null));
    }

    public AdapterItem<BookItem, Object> getItemInfo(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_recommend_book, parent, false);
        Holder holder = new Holder(view);
        // Sizes are set once per created holder, since every cell has the same width and a
        // recycled holder keeps them.
        holder.cover.getLayoutParams().width = itemWidth;
        // Integer division rounds down: an itemWidth of 90 gives a cover 120 high, and 100 gives
        // 133.
        holder.cover.getLayoutParams().height = itemWidth * 4 / 3;
        holder.title.getLayoutParams().width = itemWidth;
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        BookItem book = getItemInfo(position).getData();
        holder.title.setText(book.getTitle());
        // The cover address comes from ApiClient.getCdnUrl of the book's image, and
        // ic_book_default is passed along with the book and the cover view.
        ImageLoader.displayImage(ApiClient.getCdnUrl(book.getImg()), book, holder.cover, R.drawable.ic_book_default);
    }

    static class Holder extends RecyclerView.ViewHolder {

        final ImageView cover;

        final TextView title;

        Holder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.item_recommend_book_iv);
            title = (TextView) view.findViewById(R.id.item_recommend_book_title);
        }
    }
}
