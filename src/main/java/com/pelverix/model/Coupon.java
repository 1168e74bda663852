package com.pelverix.model;

/**
 * What a sign-in gave the user (read with Gson).
 */
public class Coupon {
}
