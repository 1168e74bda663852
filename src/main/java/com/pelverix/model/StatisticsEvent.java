package com.pelverix.model;

import com.pelverix.base.SupperApplication;
import com.pelverix.service.SettingService;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters every BFD statistics event carries.
 */
public class StatisticsEvent {

    /** A new map with the channel, the version code and the device id; callers add their own. */
    public static Map<String, String> getBfdDefaultParamMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("channel_id", SupperApplication.getChannel());
        map.put("version_code", String.valueOf(SettingService.getVersionCode()));
        map.put("device_id", SettingService.getAppDeviceId());
        return map;
    }
}
