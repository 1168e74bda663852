/*
 * Picks one of three row kinds from the class of each item's data and inflates that kind's layout
 * and holder only when no recycled view is given. A StringItem gives the title row, a
 * DiscussResult gives a chapter discussion row, and anything else gives a reply row. Every call
 * binds the holder again.
 */
package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.holder.BaseCategoryHolder;
import com.pelverix.holder.ChapterDiscussHolder;
import com.pelverix.holder.ChapterDiscussTitleHolder;
import com.pelverix.holder.CommentReplyHolder;
import com.pelverix.model.DiscussResult;
import com.pelverix.model.StringItem;

/**
 * The replies of a discussion (replies to a comment, to a post or to a chapter discussion), each row shown by a
 * CommentReplyHolder; under a chapter discussion also the chapter's discussions, after a title row.
 */
public class CommentReplyAdapter extends ItemAdapter<Object, Object> {

    private final Context context;

    public CommentReplyAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This overload takes any object with a null state; the object's class later picks the row
     * kind.
     */
    public void addItem(Object reply) {
        items.add(new AdapterItem<Object, Object>(reply, null, this));
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than every value getItemViewType returns (0, 1 and 2), since the list
        // keeps its recycled views by type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object data = getItem(position).getData();
        return data instanceof StringItem ? 1 : data instanceof DiscussResult ? 2 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already carries the holder for its type, so only a new view is inflated
        // and tagged. The cast when binding needs each of the three holders to be a
        // BaseCategoryHolder.
        View view = convertView;
        if (view == null) {
            int type = getItemViewType(position);
            if (type == 1) {
                view = inflater.inflate(R.layout.item_chapter_discuss_title, parent, false);
                view.setTag(new ChapterDiscussTitleHolder(view, context));
            } else if (type == 2) {
                view = inflater.inflate(R.layout.item_chapter_discuss, parent, false);
                view.setTag(new ChapterDiscussHolder(view, context));
            } else {
                view = inflater.inflate(R.layout.item_comment_reply, parent, false);
                view.setTag(new CommentReplyHolder(view, context));
            }
        }
        ((BaseCategoryHolder) view.getTag()).bind(getItem(position), position);
        return view;
    }

    /**
     * Unlike clearItems, this also notifies the list, so it redraws empty.
     */
    public void release() {
        items.clear();
        notifyDataSetChanged();
    }
}
