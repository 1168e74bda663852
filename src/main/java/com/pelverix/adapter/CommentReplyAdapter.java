package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.holder.CommentReplyHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies of a discussion (replies to a comment or to a post), each row shown by a CommentReplyHolder.
 */
public class CommentReplyAdapter extends BaseAdapter {

    private final Context context;

    private final LayoutInflater inflater;

    private final List<AdapterItem<Object, Object>> items = new ArrayList<>();

    public CommentReplyAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void addItem(Object reply) {
        items.add(new AdapterItem<Object, Object>(reply, null, this));
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AdapterItem<Object, Object> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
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
