package com.pelverix.model;

/**
 * Build-time switches of the app. A release build has all of them off.
 */
public class AppContast {

    /** Debug build: extra logging, payments in the sandbox. */
    private static boolean isDebugModel = false;
    /** Talk to the test server instead of the live one. */
    private static boolean isTestUrl = false;
    /** First release in a market: the splash screen shows no server image. */
    private static boolean isFirstPublish = false;

    public static boolean isDebugModel() {
        return isDebugModel;
    }

    public static boolean isIsTestUrl() {
        return isTestUrl;
    }

    public static boolean isFirstPublish() {
        return isFirstPublish;
    }
}
