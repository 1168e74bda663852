package com.pelverix.http.resp;

/**
 * The locally cached "sign" of one request: the sign value the server gave last time and the
 * reply it came with, and the files they are kept in. Sent back as the "sign" parameter, it lets
 * the server answer status 304, and the cached reply is used instead.
 */
public class HttpSignModel {

    private final String md5;

    private final String signValue;

    private final String signValuePath;

    private final String signData;

    private final String signDataPath;

    private final String url;

    public HttpSignModel(String md5, String signValue, String signValuePath, String signData, String signDataPath, String url) {
        this.md5 = md5;
        this.signValue = signValue;
        this.signValuePath = signValuePath;
        this.signData = signData;
        this.signDataPath = signDataPath;
        this.url = url;
    }

    public String getSignValue() {
        return signValue;
    }

    public String getSignValuePath() {
        return signValuePath;
    }

    public String getSignData() {
        return signData;
    }

    public String getSignDataPath() {
        return signDataPath;
    }
}
