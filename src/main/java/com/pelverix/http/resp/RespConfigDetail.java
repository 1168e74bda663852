/*
 * Carries a reply's configuration as a string-to-string map, null if never filled.
 */
package com.pelverix.http.resp;

import java.util.Map;

public class RespConfigDetail {

    private Map<String, String> configDetail;

    public Map<String, String> getConfigDetail() {
        return configDetail;
    }
}
