/*
 * Abstract description of an API request. Subclasses supply the URL prefix and path, HTTP method,
 * encryption flag, and the body, header, corrected business and verify maps. The base class only
 * stores the result Type for parsing the response and a parameter map set by callers.
 */
package com.pelverix.model;

import com.core.sdk.utils.HttpUtil;

import java.lang.reflect.Type;
import java.util.Map;

public abstract class RequestParam {

    /**
     * Null until setResultType is called.
     */
    private Type resultType;

    /**
     * Package-private, so classes in this package can read it directly; it is null until set.
     */
    Map<String, Object> apiParamMap;

    
    public RequestParam(){

    }

    public void setResultType(Type resultType){
        this.resultType=resultType;
    }

    public Type getResultType(){
        return resultType;
    }

    public Map<String, Object> getApiParamMap() {
        return apiParamMap;
    }

    public void setApiParamMap(Map<String, Object> apiParamMap) {
        this.apiParamMap = apiParamMap;
    }

    /**
     * url前缀
     */
    public abstract String getPrefixUrl();

    /**
     * 接口url
     */
    public abstract String getUrl();

    /**
     * 请求方式
     */
    public abstract HttpUtil.Method getMethod();

    /**
     * 是否需要加密
     */
    public abstract boolean needEncryption();

    /**
     * 请求参数map
     */
    public abstract Map<String, Object> getSendMap();

    /**
     * 头部参数
     */
    public abstract Map<String, String> getHeaderMap();

    /**
     * 修正后的 请求参数(业务)
     */
    public abstract Map<String, Object> getCSIParamMap();

    /**
     * 验证 post int 值是否正确
     */
    public abstract Map<String, String> getVerifyMap();
}
