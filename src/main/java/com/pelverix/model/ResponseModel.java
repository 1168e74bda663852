package com.pelverix.model;

/**
 * Reply of the newer API: an HTTP-like status (200 ok, 304 not modified, 201/202 refused), an
 * error code (3001 = account no longer valid), a message, the payload and the sign the client
 * caches to ask for a 304 next time.
 */
public class ResponseModel<T> {

    private int status;

    private int code;

    private String msg;

    private T data;

    private String sign;

    public int getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public String getSign() {
        return sign;
    }
}
