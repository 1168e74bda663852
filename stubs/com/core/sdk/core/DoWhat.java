// Stand-in for the com.core.sdk framework (not served by any registry): a unit of work a service runs for itself.
package com.core.sdk.core;

public class DoWhat {

    private final int what;

    public DoWhat(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }
}
