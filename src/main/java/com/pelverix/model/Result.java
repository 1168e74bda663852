package com.pelverix.model;

import java.util.Map;

/**
 * Reply of the older API: a status string ("1" is success for most calls), a message, the payload
 * and extra key/value pairs.
 */
public class Result<T> {

    private String status;

    private String message;

    private T returnJSON;

    private Map<String, String> extendInfo;

    private String isLogin;

    private String isSuccess;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getReturnJSON() {
        return returnJSON;
    }

    public Map<String, String> getExtendInfo() {
        return extendInfo;
    }

    public String getIsLogin() {
        return isLogin;
    }

    public String getIsSuccess() {
        return isSuccess;
    }
}
