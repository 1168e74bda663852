// Stand-in for the com.core.sdk framework (not served by any registry): the activity base, a receiver on the event bus.
package com.core.sdk.core;

import android.os.Bundle;

import roboguice.activity.RoboActivity;

/**
 * While alive, the activity receives the events sent to its {@link #getLocation()} in {@link #executeEvent}.
 */
public class BaseActivity extends RoboActivity {

    private final BaseApplication.Receiver receiver = new BaseApplication.Receiver() {
        @Override
        public void onEvent(BaseEvent event) {
            executeEvent(event);
        }
    };

    public static Location findLocation(Class<?> clz) {
        return new Location(clz.getName());
    }

    protected Location getLocation() {
        return findLocation(getClass());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.registerReceiver(getLocation(), receiver);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void executeEvent(BaseEvent event) {
    }

    public void sendEvent(BaseEvent event) {
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }
}
