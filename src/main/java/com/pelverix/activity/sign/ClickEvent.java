package com.pelverix.activity.sign;

/**
 * What the user asked for in a sign-in panel; the panel hands it to {@link Signer#onClickEvent}.
 */
public enum ClickEvent {
    /** sign in today */
    EVENT_SIGNING,
    /** open the make-up (补签) panel */
    EVENT_OPEN_REPAIR,
    /** make up a missed day */
    EVENT_REPAIR,
    /** draw the week's prize */
    EVENT_DRAWER,
    /** share the prize */
    EVENT_SHARE,
    /** load the sign-in state again after a failure */
    EVENT_RELOAD_INFO,
    /** open the login screen */
    EVENT_JUMP_LOGIN,
    /** open the VIP screen */
    EVENT_OPEN_VIP,
    /** open the recharge screen */
    EVENT_RECHARGE
}
