package com.pelverix.enums;

/**
 * State of the first-recharge reward: server "rechargestatus" 0, 1 and 2.
 */
public enum FirstRechargeStatus {
    un_completed,
    un_receive,
    already_receive
}
