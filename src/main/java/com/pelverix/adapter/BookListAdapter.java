/*
 * Holds a mixed list of Book and BookItem rows and draws both kinds from the same row layout, with
 * a different holder for each. The view type keeps the list from handing one kind's recycled row
 * to the other, whose tag would hold the wrong holder class.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.holder.BookListHolder;
import com.pelverix.holder.BookListHolder2;
import com.pelverix.holder.CheckState;
import com.pelverix.model.Book;
import com.pelverix.model.bookdetail.BookItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a book list: a Book is shown by a BookListHolder2 (not selectable), a BookItem by a
 * BookListHolder with its category.
 */
public class BookListAdapter extends BaseAdapter {

    private static final int TYPE_BOOK = 0;

    private static final int TYPE_BOOK_ITEM = 1;

    private final Context context;

    private final LayoutInflater inflater;

    private final List<AdapterItem<?, ?>> items = new ArrayList<>();

    public BookListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Anything that is not a BookItem is cast to Book, so any other type fails here with a
     * ClassCastException, while null passes the cast.
     */
    public void addItem(Object book) {
        if (book instanceof BookItem) {
            items.add(new AdapterItem<Object, Object>(book, null, this));
        } else {
            items.add(new AdapterItem<Book, CheckState>((Book) book, null, this));
        }
    }

    public void clearItems() {
        // Does not notify; callers refresh the list themselves, unlike release.
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** The row's Book or BookItem. */
    @Override
    public Object getItem(int position) {
        return items.get(position).getData();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two TYPE_ values, which the list uses as recycle indices 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof BookItem ? TYPE_BOOK_ITEM : TYPE_BOOK;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (getItemViewType(position) == TYPE_BOOK_ITEM) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_book_list, parent, false);
                // The category flag is set once per new row; reused rows keep the holder built
                // here.
                BookListHolder holder = new BookListHolder(view, context);
                holder.setShowCategory(true);
                view.setTag(holder);
            }
            ((BookListHolder) view.getTag()).bind((AdapterItem<Object, Object>) items.get(position));
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.item_book_list, parent, false);
                view.setTag(new BookListHolder2(view, context));
            }
            ((BookListHolder2) view.getTag()).bind((AdapterItem<Book, CheckState>) items.get(position), position);
        }
        return view;
    }

    public void release() {
        items.clear();
        // Notifying after clearing empties an attached list at once.
        notifyDataSetChanged();
    }
}
