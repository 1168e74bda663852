/*
 * Loads one page of replies to a comment through CommentApi; the page number is fixed at
 * construction and getPage returns it alongside the result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.CommentReplyNew;

import api.CommentApi;

public class CommentReplyTask extends BaseTask<CommentReplyNew> {

	@Inject
	CommentApi commentApi;

	private final String commentId;

	private int page = 1;

	public CommentReplyTask(Context context, String commentId, int page) {
		super(context);
		this.commentId = commentId;
		this.page = page;
	}

	@Override
	public CommentReplyNew call() throws Exception {
		return load();
	}

	protected CommentReplyNew load() throws Exception {
		return commentApi.getCommentReplies(commentId,page);
	}

	public int getPage() {
		return page;
	}
}
