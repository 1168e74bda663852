// Stand-in for the com.core.sdk framework (not served by any registry): broadcast when the network comes or goes.
package com.core.sdk.event;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;

/** Sent to every receiver ({@link Location#any}) when connectivity changes. */
public class NetWorkEvent extends BaseEvent {

    public static final int WHAT = -100;

    private final boolean available;

    public NetWorkEvent(boolean available) {
        super(Location.any, WHAT);
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
