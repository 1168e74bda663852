package com.pelverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.holder.CommentReplyHolder;

/**
 * The replies of a discussion (replies to a comment or to a post), each row shown by a CommentReplyHolder.
 */
public class CommentReplyAdapter extends ItemAdapter<Object, Object> {

    private final Context context;

    public CommentReplyAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void addItem(Object reply) {
        items.add(new AdapterItem<Object, Object>(reply, null, this));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_comment_reply, parent, false);
            view.setTag(new CommentReplyHolder(view, context));
        }
        ((CommentReplyHolder) view.getTag()).bind(getItem(position), position);
        return view;
    }

    public void release() {
        items.clear();
        notifyDataSetChanged();
    }
}
