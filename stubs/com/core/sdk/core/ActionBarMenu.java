// Stand-in for the com.core.sdk framework (not served by any registry): what an activity puts in its action bar.
package com.core.sdk.core;

public class ActionBarMenu {

    private final String title;

    public ActionBarMenu(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
