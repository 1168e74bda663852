/*
 * Queries a page of VIP books from BookService by request type, token and page size, and returns
 * the BookItemResult as the task result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.enums.VIPReqType;
import com.pelverix.model.BookItemResult;

import api.BookService;

/**
 * vip 书籍查询任务
 *
 */
public class VipBookQueryTask extends BaseTask {

    @Inject
    BookService bookService;

    private VIPReqType reqType;
    /**
     * Passed through unchanged; its meaning is set by fetchVipBooks.
     */
    private String token;
    private int pageSize;
    @Override
    public Object call() throws Exception {
        return queryVip();
    }

    public VipBookQueryTask(Context context,VIPReqType type,String token,int pageSize) {
        super(context);
        this.reqType=type;
        this.token=token;
        this.pageSize=pageSize;
    }

    protected BookItemResult queryVip() throws Exception {
        // The argument order differs from the constructor: page size comes first, then type and
        // token.
        return bookService.fetchVipBooks(pageSize,reqType,token);
    }

    public int getPageSize() {
        return pageSize;
    }

}
