package common;

import java.util.UUID;

/**
 * Makes the app's own device id and push token, and tells real hardware ids (IMEI, MAC address)
 * from the empty or placeholder values a phone may report.
 */
public class DeviceIdGenerator {

    /** A new random device id: 32 hex digits. */
    public static String generateDeviceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A new random device token: 32 hex digits. */
    public static String generateDeviceToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * An IMEI (15 digits) or MEID (14 hex digits), up to 17 characters; a value made of one
     * repeated character (such as all zeros) is a placeholder and not valid.
     */
    public static boolean isValidImei(String imei) {
        if (imei == null) {
            return false;
        }
        String s = imei.trim();
        if (!s.matches("[0-9a-fA-F]{14,17}")) {
            return false;
        }
        return !isOneRepeatedChar(s);
    }

    /**
     * Six hex pairs separated by colons, except all zeros, all ones (ff) and 02:00:00:00:00:00,
     * which Android returns when the real address is hidden.
     */
    public static boolean isValidMac(String mac) {
        if (mac == null) {
            return false;
        }
        String s = mac.trim().toLowerCase();
        if (!s.matches("([0-9a-f]{2}:){5}[0-9a-f]{2}")) {
            return false;
        }
        if ("02:00:00:00:00:00".equals(s)) {
            return false;
        }
        return !isOneRepeatedChar(s.replace(":", ""));
    }

    private static boolean isOneRepeatedChar(String s) {
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) != s.charAt(0)) {
                return false;
            }
        }
        return true;
    }
}
