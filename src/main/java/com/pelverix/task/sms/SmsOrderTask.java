/*
 * Creates an SMS payment order for the account that the base class authenticates. createOrder
 * picks a channel from the phone number's type and requests an order from the server. It then
 * builds an OrderInfo from the reply and the constructor values and also keeps it in orderInfo. A
 * number of any other type throws before any request is sent.
 */
package com.pelverix.task.sms;

import android.accounts.Account;
import android.content.Context;

import api.UserApi;

import com.core.sdk.utils.PhoneNumberUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;

import java.util.Map;

public class SmsOrderTask extends AccountAuthenticatedTask {

	@Inject
	UserApi orderService;

	private OrderInfo orderInfo = null;

	private final int amountFen;

	private final int productType;

	private final String phoneNumber;

	public SmsOrderTask(Context context, int _amountFen, int _productType, String _phoneNumber) {
		super(context);
		this.amountFen = _amountFen;
		this.productType = _productType;
		this.phoneNumber = _phoneNumber;
	}

	@Override
	protected Object call(Account t) throws Exception {
		return createOrder(t);
	}

	protected OrderInfo createOrder(Account a) throws Exception {
		PhoneNumberUtil.Phone_Type phoneType = PhoneNumberUtil.isValidPhoneNumber(phoneNumber);
		String qn;
		// yidong numbers use "wap", while liantong and dianxin use "sms"; the value is sent to
		// requestSmsPay as qn.
		if (phoneType == PhoneNumberUtil.Phone_Type.yidong) {
			qn = "wap";
		} else if (phoneType == PhoneNumberUtil.Phone_Type.liantong || phoneType == PhoneNumberUtil.Phone_Type.dianxin) {
			qn = "sms";
		} else {
			// Every other type, including an unrecognised number, ends here with no order
			// requested.
			throw new Exception("未识到的手机号段");
		}
		Map<String, String> result = orderService.requestSmsPay(a.name, amountFen, productType, qn, phoneNumber, getContext().getPackageName());
		// Null when the reply has no "order_id"; the OrderInfo is still built with that value.
		String orderId = result.get("order_id");
		orderInfo = new OrderInfo();
		orderInfo.setOrderId(orderId);
		orderInfo.setAccountName(a.name);
		// Integer division drops the remainder: 150 stores 1 and 99 stores 0.
		orderInfo.setAmount(amountFen / 100);
		orderInfo.setProductType(productType);
		orderInfo.setPhoneNumber(phoneNumber);
		// Only the "sms" channel copies the service code and message text from the reply; yidong
		// orders leave them unset.
		if (phoneType == PhoneNumberUtil.Phone_Type.liantong || phoneType == PhoneNumberUtil.Phone_Type.dianxin) {
			orderInfo.setServiceCode(result.get("service_code"));
			orderInfo.setSmsContent(result.get("sms_content"));
		}
		return orderInfo;
	}

	@Override
	public CHECK_LOGIN_LEVEL getLoginLevel() {
		return CHECK_LOGIN_LEVEL.NORMAL;
	}

}
