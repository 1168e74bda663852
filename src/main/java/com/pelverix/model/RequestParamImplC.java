package com.pelverix.model;

import com.core.sdk.utils.HttpUtil;

/**
 * A content request (books, configs, comments to read) under /c/ on the port-4430 host.
 */
public class RequestParamImplC extends RequestParamImpl {

    public RequestParamImplC(String apiName) {
        super(apiName);
    }

    public RequestParamImplC(String apiName, HttpUtil.Method method) {
        super(apiName, method);
    }

    @Override
    public String getPrefixUrl() {
        return super.getPrefixUrl() + "c/";
    }
}
