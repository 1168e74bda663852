package com.pelverix.task.sms;

/**
 * A carrier (phone bill) payment order: who pays how much for what, from which number, and for
 * the sms channel the service number and the text to send to it.
 */
public class OrderInfo {

    private String orderId;

    private String accountName;

    /** yuan */
    private int amount;

    private int productType;

    private String phoneNumber;

    private String serviceCode;

    private String smsContent;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }
}
