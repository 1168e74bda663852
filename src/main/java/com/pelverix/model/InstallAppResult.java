package com.pelverix.model;

import java.util.List;

/**
 * The install-apps offer (read with Gson).
 */
public class InstallAppResult {

    private List<InstallAppItem> items;

    public List<InstallAppItem> getItems() {
        return items;
    }
}
