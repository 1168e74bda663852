package com.pelverix.model;

/**
 * An app offered for a channel (read with Gson).
 */
public class AppInfo {
}
