package com.pelverix.http.resp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.sdk.utils.GsonUtil;

import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads a reply body as text (String.class), as an image (Bitmap.class), or as JSON parsed with
 * Gson into any other type. An HTTP error status throws; an empty body gives null for JSON types.
 */
public class DefaultHandler implements HttpResponseHandler {

    private static final DefaultHandler defaultInstance = new DefaultHandler();

    public static HttpResponseHandler getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public <T> T handResposne(Response response, Type resultType) throws Exception {
        if (response == null) {
            throw new Exception("response is null");
        }
        try {
            if (!response.isSuccessful()) {
                throw new Exception("HTTP " + response.code() + " " + response.request().url());
            }
            ResponseBody body = response.body();
            if (resultType == Bitmap.class) {
                byte[] bytes = body == null ? new byte[0] : body.bytes();
                return (T) BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            String text = body == null ? "" : body.string();
            if (resultType == String.class) {
                return (T) text;
            }
            if (text.trim().length() == 0) {
                return null;
            }
            return GsonUtil.getGson().fromJson(text, resultType);
        } finally {
            response.close();
        }
    }
}
