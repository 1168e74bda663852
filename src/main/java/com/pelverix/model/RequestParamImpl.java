package com.pelverix.model;

import com.core.sdk.utils.HttpUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import api.ApiClient;

/**
 * A request to the API host on port 4430: url = prefix + api name, the device parameters
 * (ApiClient.getDeviceParams) sent with every call, the caller's parameters on top.
 * ApiClient wraps a ready-made port-4430 url as name "NORMAL"; then only the maps are used.
 */
public class RequestParamImpl extends RequestParam {

    private final String apiName;

    private final HttpUtil.Method method;

    public RequestParamImpl(String apiName) {
        this(apiName, HttpUtil.Method.POST);
    }

    public RequestParamImpl(String apiName, HttpUtil.Method method) {
        this.apiName = apiName;
        this.method = method;
    }

    @Override
    public String getPrefixUrl() {
        return ApiClient.getScheme() + "www.pagestream.example:4430/";
    }

    @Override
    public String getUrl() {
        return getPrefixUrl() + apiName;
    }

    @Override
    public HttpUtil.Method getMethod() {
        return method;
    }

    @Override
    public boolean needEncryption() {
        return false;
    }

    /**
     * The CSI parameters with the caller's parameters over them; a new, mutable map.
     */
    @Override
    public Map<String, Object> getSendMap() {
        Map<String, Object> sendMap = new LinkedHashMap<>(getCSIParamMap());
        if (apiParamMap != null) {
            for (String key : apiParamMap.keySet()) {
                Object value = apiParamMap.get(key);
                if (value != null) {
                    sendMap.put(key, value);
                }
            }
        }
        return sendMap;
    }

    @Override
    public Map<String, String> getHeaderMap() {
        return new HashMap<>();
    }

    @Override
    public Map<String, Object> getCSIParamMap() {
        return ApiClient.getDeviceParams();
    }

    @Override
    public Map<String, String> getVerifyMap() {
        return new HashMap<>();
    }
}
