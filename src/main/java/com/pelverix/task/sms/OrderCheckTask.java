/*
 * Asks the server whether an SMS payment order went through. call runs pay, which passes the
 * stored OrderInfo's id and the separately given order id to validateSmsPayCode.
 */
package com.pelverix.task.sms;

import android.content.Context;

import api.UserApi;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

public class OrderCheckTask extends BaseTask {

	@Inject
	UserApi payService;

	private String orderId;

	private OrderInfo orderInfo;

	/**
	 * Stays false until pay returns, so isSuccess reports false before the task has run or when
	 * the check threw.
	 */
	private boolean success = false;

	@Override
	public Object call() throws Exception {
		return pay();
	}

	public OrderCheckTask(Context context, String _orderId, OrderInfo _orderInfo) {
		super(context);
		this.orderId = _orderId;
		this.orderInfo = _orderInfo;
	}


	protected Boolean pay() throws Exception {
		success = payService.validateSmsPayCode(
				orderInfo.getOrderId(), orderId);
		return success;
	}

	public boolean isSuccess() {
		return success;
	}

	@Override
	protected int getRetryCount() {
		return 1;
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

}
