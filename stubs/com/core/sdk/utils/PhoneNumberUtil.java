// Stand-in for the com.core.sdk framework (not served by any registry): mainland China mobile numbers by carrier.
package com.core.sdk.utils;

public class PhoneNumberUtil {

    /**
     * The carrier: yidong = China Mobile, liantong = China Unicom, dianxin = China Telecom.
     */
    public enum Phone_Type {
        yidong, liantong, dianxin
    }

    private static final String[] YIDONG = {"134", "135", "136", "137", "138", "139", "147", "148", "150", "151",
            "152", "157", "158", "159", "172", "178", "182", "183", "184", "187", "188", "195", "197", "198"};
    private static final String[] LIANTONG = {"130", "131", "132", "145", "146", "155", "156", "166", "167", "171",
            "175", "176", "185", "186", "196"};
    private static final String[] DIANXIN = {"133", "149", "153", "173", "174", "177", "180", "181", "189", "190",
            "191", "193", "199"};

    /**
     * The carrier of an 11-digit mainland mobile number (an optional +86/86 prefix and blanks or
     * dashes are allowed), or null when the number is not valid or its segment is not known.
     */
    public static Phone_Type isValidPhoneNumber(String phoneNumber) {
        String num = normalize(phoneNumber);
        if (num == null) {
            return null;
        }
        if (num.startsWith("1349")) {
            return Phone_Type.dianxin;
        }
        String prefix = num.substring(0, 3);
        if (contains(YIDONG, prefix)) {
            return Phone_Type.yidong;
        }
        if (contains(LIANTONG, prefix)) {
            return Phone_Type.liantong;
        }
        if (contains(DIANXIN, prefix)) {
            return Phone_Type.dianxin;
        }
        return null;
    }

    /**
     * The number with its middle four digits masked for logs: "13812345678" gives "138****5678".
     * Shorter text keeps only its first and last characters.
     */
    public static String getAnonymousPhoneNum(String phoneNum) {
        if (phoneNum == null) {
            return "";
        }
        String num = phoneNum.trim();
        if (num.length() >= 11) {
            return num.substring(0, num.length() - 8) + "****" + num.substring(num.length() - 4);
        }
        if (num.length() <= 2) {
            return num;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(num.charAt(0));
        for (int i = 1; i < num.length() - 1; i++) {
            sb.append('*');
        }
        sb.append(num.charAt(num.length() - 1));
        return sb.toString();
    }

    private static String normalize(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        String num = phoneNumber.replace(" ", "").replace("-", "");
        if (num.startsWith("+86")) {
            num = num.substring(3);
        } else if (num.startsWith("86") && num.length() == 13) {
            num = num.substring(2);
        }
        if (num.length() != 11 || num.charAt(0) != '1') {
            return null;
        }
        for (int i = 0; i < num.length(); i++) {
            if (!Character.isDigit(num.charAt(i))) {
                return null;
            }
        }
        return num;
    }

    private static boolean contains(String[] prefixes, String prefix) {
        for (String p : prefixes) {
            if (p.equals(prefix)) {
                return true;
            }
        }
        return false;
    }
}
