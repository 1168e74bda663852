package http;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.http.resp.HttpSignModel;
import com.pelverix.model.ResponseModel;

import java.lang.reflect.Type;

/**
 * Applies the local sign cache to a parsed ResponseModel reply: status 304 after a sent sign
 * gives the cached reply; any other reply is cached, with its sign if it has one.
 */
public class SignInterceptor {

    private final HttpSignModel signModel;

    public SignInterceptor(HttpSignModel signModel) {
        this.signModel = signModel;
    }

    public Object intercept(Object result, Type resultType) {
        if (signModel == null || !(result instanceof ResponseModel)) {
            return result;
        }
        try {
            ResponseModel<?> rm = (ResponseModel<?>) result;
            if (StringUtil.isNotEmpty(signModel.getSignValue()) && rm.getStatus() == 304) {
                return GsonUtil.getGson().fromJson(signModel.getSignData(), resultType);
            }
            FileUtil.saveTextToFilePath(signModel.getSignDataPath(), GsonUtil.getGson().toJson(rm));
            if (StringUtil.isNotEmpty(rm.getSign())) {
                FileUtil.saveTextToFilePath(signModel.getSignValuePath(), rm.getSign());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
