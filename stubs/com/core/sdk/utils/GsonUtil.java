// Stand-in for the com.core.sdk framework (not served by any registry): the shared Gson instance.
package com.core.sdk.utils;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }
}
