// Stand-in for the com.core.sdk framework (not served by any registry): the HTTP method names.
package com.core.sdk.utils;

public class HttpUtil {

    public enum Method {
        GET, POST
    }
}
