// Stand-in for the com.core.sdk framework (not served by any registry): sends events on the event bus.
package com.core.sdk.core;

public interface MessageSendListener {

    /** Delivers the event to the receivers registered under its location (all of them for Location.any). */
    void sendEvent(BaseEvent event);
}
