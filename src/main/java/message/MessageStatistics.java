package message;

import com.pelverix.base.SupperApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts how the user handled a pushed message (opened, dismissed, ...), as an analytics event.
 */
public class MessageStatistics {

    private static final String EVENT_MESSAGE_HANDLE = "Message_Handle";

    public static void reportHandle(String msgId, String handType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("msgId", msgId);
        params.put("handType", handType);
        MobclickAgent.onEvent(SupperApplication.getInstance(), EVENT_MESSAGE_HANDLE, params);
    }
}
