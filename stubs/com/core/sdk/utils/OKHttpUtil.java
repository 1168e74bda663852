// Stand-in for the com.core.sdk framework (not served by any registry): requests through one shared OkHttp 3 client.
package com.core.sdk.utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OKHttpUtil {

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * GET: the parameters go into the query string. POST: they are sent as a form
     * (application/x-www-form-urlencoded). Null parameter values are left out.
     */
    public static Request buildRequest(String url, HttpUtil.Method method, Map<String, ?> params,
                                       Map<String, String> headers) throws Exception {
        Request.Builder builder;
        if (method == HttpUtil.Method.POST) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            builder = new Request.Builder().url(url).post(form.build());
        } else if (method == HttpUtil.Method.GET) {
            builder = new Request.Builder().url(appendParams(url, params)).get();
        } else {
            throw new Exception("unSupport Method:" + method);
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }

    /**
     * Appends the parameters, URL-encoded (UTF-8), to the URL's query string, in the map's
     * order. Null values are left out.
     */
    public static String appendParams(String url, Map<String, ?> params) throws Exception {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        boolean hasQuery = url.indexOf('?') >= 0;
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (!hasQuery) {
                sb.append('?');
                hasQuery = true;
            } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Sends the request synchronously and returns the okhttp3.Response (the caller reads and
     * closes its body). The given headers, if any, are added to the request first.
     */
    public static Object execute(Request request, Map<String, String> headers) throws IOException {
        if (headers != null && !headers.isEmpty()) {
            Request.Builder builder = request.newBuilder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
            request = builder.build();
        }
        return getClient().newCall(request).execute();
    }
}
