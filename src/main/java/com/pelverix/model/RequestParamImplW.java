package com.pelverix.model;

/**
 * A report the app writes to the server (statistics, behaviour logs) under /w/ on the port-4430 host.
 */
public class RequestParamImplW extends RequestParamImpl {

    public RequestParamImplW(String apiName) {
        super(apiName);
    }

    @Override
    public String getPrefixUrl() {
        return super.getPrefixUrl() + "w/";
    }
}
