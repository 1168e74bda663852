package com.pelverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelverix.fragment.BaseItemAdapter;
import com.pelverix.model.BookCommentItem;
import com.pelverix.model.BookPostItem;
import com.pelverix.model.UserItem;

/**
 * The rows of a book-club list: posts (title) or a book's comments (content), each with its
 * author and its reply and like counts.
 */
public class ClubCommentAdapter extends BaseItemAdapter {

    private final LayoutInflater inflater;

    public ClubCommentAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Object data = getListItem(position).getData();
        String text;
        String info;
        if (data instanceof BookPostItem) {
            BookPostItem post = (BookPostItem) data;
            text = post.getTitle();
            info = nick(post.getUser()) + "  " + post.getReplyCount() + " 回复  " + post.getPraiseCount() + " 赞";
        } else {
            BookCommentItem comment = (BookCommentItem) data;
            text = comment.getContent();
            info = nick(comment.getUser()) + "  " + comment.getReply() + " 回复  " + comment.getRank() + " 赞";
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        ((TextView) view.findViewById(android.R.id.text2)).setText(info);
        return view;
    }

    private static String nick(UserItem user) {
        return user == null || user.getNick() == null ? "" : user.getNick();
    }
}
