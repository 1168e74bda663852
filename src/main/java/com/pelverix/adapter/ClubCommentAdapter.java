/*
 * Draws two kinds of rows from the base adapter's list. BookCommentItem data goes through a
 * BookCommentHolder kept in the row's tag, and any other data is shown as a BookPostItem in the
 * platform's two-line row. Separate view types keep comment rows, which carry a holder, from being
 * recycled as post rows.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.fragment.BaseItemAdapter;
import com.pelverix.holder.BookCommentHolder;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookPostItem;
import com.pelverix.model.UserItem;

/**
 * The rows of a book-club list: posts (title, with the author and the reply and like counts) or a
 * book's comments, each drawn by a {@link BookCommentHolder}.
 */
public class ClubCommentAdapter extends BaseItemAdapter {

    private final Context context;

    private final LayoutInflater inflater;

    public ClubCommentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is for comments and 0 for everything else, matching the two branches of getView.
        return getListItem(position).getData() instanceof BookCommentItem ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        Object data = getListItem(position).getData();
        if (data instanceof BookCommentItem) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_book_comment, parent, false);
                view.setTag(new BookCommentHolder(view, context));
            }
            ((BookCommentHolder) view.getTag()).bind(new AdapterItem<Object, Object>(data, null, this), position);
            return view;
        }
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Non-comment data must be a BookPostItem or this cast throws.
        BookPostItem post = (BookPostItem) data;
        String text = post.getTitle();
        // Example: nick "reader", 3 replies and 5 likes give "reader  3 回复  5 赞".
        String info = nick(post.getUser()) + "  " + post.getReplyCount() + " 回复  " + post.getPraiseCount() + " 赞";
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        ((TextView) view.findViewById(android.R.id.text2)).setText(info);
        return view;
    }

    private static String nick(UserItem user) {
        // A missing user or nick yields an empty name, not "null".
        return user == null || user.getNick() == null ? "" : user.getNick();
    }
}
