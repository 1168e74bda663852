package com.pelverix.model;

/**
 * A promotion the server offers in a dialog (read with Gson).
 */
public class HuoDongModel {
}
