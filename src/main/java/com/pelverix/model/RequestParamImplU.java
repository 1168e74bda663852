package com.pelverix.model;

import com.core.sdk.utils.HttpUtil;
import com.pelverix.util.UserUtil;

import java.util.Map;

import api.ApiClient;

/**
 * A request about the signed-in user under /u/ on the port-4430 host. Besides the device
 * parameters it carries the current user's id as ApiClient.UID_KEY (a caller's value wins).
 */
public class RequestParamImplU extends RequestParamImpl {

    public RequestParamImplU(String apiName) {
        super(apiName);
    }

    public RequestParamImplU(String apiName, HttpUtil.Method method) {
        super(apiName, method);
    }

    @Override
    public String getPrefixUrl() {
        return super.getPrefixUrl() + "u/";
    }

    @Override
    public Map<String, Object> getCSIParamMap() {
        Map<String, Object> params = super.getCSIParamMap();
        User user = UserUtil.getUser();
        if (user != null && user.getUserID() != null) {
            params.put(ApiClient.UID_KEY, user.getUserID());
        }
        return params;
    }
}
