// Stand-in for the com.core.sdk framework (not served by any registry): an event for the framework's event bus.
package com.core.sdk.core;

import java.util.Map;

/**
 * An event addressed to a {@link Location}, with a code ({@link #getWhat()}), an optional payload and optional
 * extras. It is sent through a {@link MessageSendListener}.
 */
public class BaseEvent {

    private final Location location;

    private final int what;

    private Object data;

    private Map extra;

    public BaseEvent(Location location, int what) {
        this.location = location;
        this.what = what;
    }

    public Location getLocation() {
        return location;
    }

    public int getWhat() {
        return what;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Map getExtra() {
        return extra;
    }

    public void setExtra(Map extra) {
        this.extra = extra;
    }
}
