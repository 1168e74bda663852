package http;

import com.core.sdk.utils.OKHttpUtil;
import com.pelverix.http.resp.DefaultHandler;
import com.pelverix.model.RequestParam;

import java.util.Map;

import api.ApiClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one request described by a RequestParam and parses the reply into its result type,
 * through the sign cache, telling the callback how it ended. Each getInstance() is a new
 * executor, as the setters configure a single request.
 */
public class RequestExecutor {

    private RequestCallback callback;

    private SignInterceptor signInterceptor;

    public static RequestExecutor getInstance() {
        return new RequestExecutor();
    }

    public RequestExecutor setCallback(RequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public RequestExecutor setSignInterceptor(SignInterceptor signInterceptor) {
        this.signInterceptor = signInterceptor;
        return this;
    }

    public <T> T execute(RequestParam rp, Map<String, Object> sendMap, Map<String, String> headers) throws Exception {
        try {
            Request request;
            if (rp.needEncryption()) {
                request = ApiClient.buildRequest(rp.getUrl(), rp.getMethod(), sendMap, headers);
            } else {
                request = OKHttpUtil.buildRequest(rp.getUrl(), rp.getMethod(), sendMap, headers);
            }
            Response response = (Response) OKHttpUtil.execute(request, null);
            Object result = DefaultHandler.getDefaultInstance().handResposne(response, rp.getResultType());
            if (signInterceptor != null) {
                result = signInterceptor.intercept(result, rp.getResultType());
            }
            if (callback != null) {
                callback.onSuccess(rp, result);
            }
            return (T) result;
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(rp, e);
            }
            throw e;
        }
    }
}
