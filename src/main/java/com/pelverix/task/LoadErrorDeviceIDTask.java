package com.pelverix.task;

/**
 * Tells a device id that must not be used: empty, a placeholder such as "null" or "unknown", one
 * character repeated (all zeros), or the Android id that many devices share (9774d56d682e549c).
 * Such an id is replaced by a newly generated one (SettingService).
 */
public class LoadErrorDeviceIDTask {

    private static final String[] ERROR_IDS = {"null", "unknown", "9774d56d682e549c"};

    public static boolean isErrorDeviceId(String deviceId) {
        if (deviceId == null || deviceId.trim().length() == 0) {
            return true;
        }
        String id = deviceId.trim();
        for (String errorId : ERROR_IDS) {
            if (errorId.equalsIgnoreCase(id)) {
                return true;
            }
        }
        for (int i = 1; i < id.length(); i++) {
            if (id.charAt(i) != id.charAt(0)) {
                return false;
            }
        }
        return true;
    }
}
