/*
 * Loads the VIP recharge card list for one vipType from BookService and returns it as the task
 * result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.VipCard;

import java.util.List;

import api.BookService;

/**
 * 获取vip充值卡列表任务
 *
 */
public class VipCardListTask extends BaseTask {

    @Inject
    BookService bookService;

    /**
     * The initial 0 is always replaced by the constructor argument.
     */
    private int vipType=0;

    @Override
    public Object call() throws Exception {
        return fetchVipCards();
    }

    public VipCardListTask(Context context,int vipType) {
        super(context);
        this.vipType=vipType;
    }

    protected List<VipCard> fetchVipCards() throws Exception
    {
        return bookService.getVipCards(vipType);
    }

}
