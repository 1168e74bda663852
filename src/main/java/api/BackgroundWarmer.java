package api;

import android.content.Context;
import android.content.SharedPreferences;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Result;

import java.util.Map;

/**
 * Keeps server-side settings at hand: the app's remote config switches (fetched once per process
 * and kept in shared preferences for when the server cannot be reached) and the server's URL
 * info, fetched in the background so callers on the UI thread never wait for it.
 */
public class BackgroundWarmer extends ApiClient {

    /** The shared preferences that keep the remote configs fetched last. */
    public static final String PREFS_NAME = "remote_app_configs";

    private static boolean configsFetched = false;

    private static volatile RespURLInfo urlInfo;

    private static boolean urlInfoLoading = false;

    /**
     * The remote config value for key, null if the server has none. The first call in a process
     * fetches all configs; if that fails, the last saved values are used, and the error is thrown
     * only when none was saved for this key.
     */
    public static synchronized String getConfigValue(Context context, String key) throws Exception {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!configsFetched) {
            try {
                Map<String, String> configs = new UserApi().getAppConfigs();
                SharedPreferences.Editor editor = sp.edit().clear();
                for (String k : configs.keySet()) {
                    editor.putString(k, configs.get(k));
                }
                editor.commit();
                configsFetched = true;
            } catch (Exception e) {
                if (!sp.contains(key)) {
                    throw e;
                }
            }
        }
        return sp.getString(key, null);
    }

    /**
     * The server's URL info, or null until it has been fetched; the first call starts the fetch.
     */
    public static RespURLInfo getUrlInfo() {
        if (urlInfo == null) {
            loadUrlInfo();
        }
        return urlInfo;
    }

    private static synchronized void loadUrlInfo() {
        if (urlInfoLoading || urlInfo != null) {
            return;
        }
        urlInfoLoading = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = getApiUrl("/Api/Config/GetUrlInfo");
                    Result<RespURLInfo> ret = requestGet(url, new TypeToken<Result<RespURLInfo>>() {}.getType());
                    if (ret != null && "1".equals(StringUtil.replaceTrim_R_N(ret.getStatus()))) {
                        urlInfo = ret.getReturnJSON();
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "getUrlInfo", e);
                } finally {
                    synchronized (BackgroundWarmer.class) {
                        urlInfoLoading = false;
                    }
                }
            }
        }, "BackgroundWarmer");
        thread.setDaemon(true);
        thread.start();
    }
}
