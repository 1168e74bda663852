package com.pelverix.common;

import com.pelverix.http.resp.RespURLInfo;

import java.util.Map;

/**
 * The names under which the web-page bridge (HostSdkScope) reaches the API client's common
 * request parameters and the server's URL info.
 */
public class AppHelpers {

    public static class ApiClient {

        /** The parameters every request carries (app, channel, device, user, ...). */
        public static Map<String, String> getCommonParams() {
            return api.ApiClient.getCommonParams();
        }
    }

    public static class BackgroundWarmer {

        /** The URL info the server sent (e.g. the feedback page prefix); null before it is known. */
        public static RespURLInfo getUrlInfo() {
            return api.BackgroundWarmer.getUrlInfo();
        }
    }
}
