/*
 * Keeps recommended books, each wrapped with a caller's state in an AdapterItem, and draws each
 * row as a recommend-book cell with its title and CDN cover, passing a default cover drawable to
 * the image loader.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * The recommended books of the end-of-book screen: each cell shows the cover and the title.
 */
public class BookItemAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final List<AdapterItem<BookItem, Object>> items = new ArrayList<>();

    public BookItemAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void addItem(BookItem book, Object state) {
        items.add(new AdapterItem<BookItem, Object>(book, state, this));
    }

    /**
     * Does not notify the list; the caller refreshes it, unlike destroy.
     */
    public void clearItems() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the AdapterItem wrapper, not the BookItem; callers unwrap it with getData.
        return getAdapterItem(position);
    }

    public AdapterItem<BookItem, Object> getAdapterItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are cleared and added again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // No holder is kept, so each bind looks up the two views again in the reused row.
            view = inflater.inflate(R.layout.item_recommend_book, parent, false);
        }
        BookItem book = getAdapterItem(position).getData();
        ((TextView) view.findViewById(R.id.item_recommend_book_title)).setText(book.getTitle());
        ImageLoader.displayImage(ApiClient.getCdnUrl(book.getImg()), book, (ImageView) view.findViewById(R.id.item_recommend_book_iv), R.drawable.ic_book_default);
        return view;
    }

    public void destroy() {
        items.clear();
        // Notifying after clearing makes an attached list drop its rows at once.
        notifyDataSetChanged();
    }
}
