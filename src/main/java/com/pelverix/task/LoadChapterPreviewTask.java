package com.pelverix.task;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;

import api.BookService;

/**
 * Loads the opening text of a chapter from the server, for the purchase panel of a chapter not
 * bought yet. onPreExecute and onSuccess declare no checked exceptions here, so a view overriding
 * them can call super directly.
 */
public class LoadChapterPreviewTask extends BaseTask<String> {

    @Inject
    BookService bookService;

    private final String chapterId;

    public LoadChapterPreviewTask(String chapterId) {
        super(SupperApplication.getInstance());
        this.chapterId = chapterId;
    }

    @Override
    public String call() throws Exception {
        return bookService.getChapterPreview(chapterId);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onSuccess(String preview) {
    }
}
