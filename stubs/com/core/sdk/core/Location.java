// Stand-in for the com.core.sdk framework (not served by any registry): the address an event is sent to.
package com.core.sdk.core;

/**
 * Names a receiver of events: an activity, fragment or service registers under the location made from its
 * class name. {@link #any} addresses every live receiver.
 */
public class Location {

    public static final Location any = new Location("*");

    private final String uri;

    public Location(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location && uri.equals(((Location) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
