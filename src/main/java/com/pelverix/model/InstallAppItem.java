package com.pelverix.model;

/**
 * An app of the install-apps offer (read with Gson).
 */
public class InstallAppItem {
}
