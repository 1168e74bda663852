// Stand-in for the com.core.sdk framework (not served by any registry): the application base with the event bus.
package com.core.sdk.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.core.sdk.event.NetWorkEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the framework's event bus. Activities, fragments and services register a {@link Receiver} under their
 * {@link Location}; an event sent through {@link #getDefaultMessageSender()} is handed, on the main thread, to
 * the receivers registered under the event's location (to all of them for {@link Location#any}).
 */
public class BaseApplication extends Application {

    public interface Receiver {
        void onEvent(BaseEvent event);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final List<Location> locations = new ArrayList<>();

    private static final List<Receiver> receivers = new ArrayList<>();

    private static final MessageSendListener defaultSender = new MessageSendListener() {
        @Override
        public void sendEvent(final BaseEvent event) {
            if (event == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(event);
                }
            });
        }
    };

    public static MessageSendListener getDefaultMessageSender() {
        return defaultSender;
    }

    public static void registerReceiver(Location location, Receiver receiver) {
        synchronized (receivers) {
            locations.add(location);
            receivers.add(receiver);
        }
    }

    public static void unregisterReceiver(Receiver receiver) {
        synchronized (receivers) {
            int i = receivers.indexOf(receiver);
            if (i >= 0) {
                receivers.remove(i);
                locations.remove(i);
            }
        }
    }

    private static void dispatch(BaseEvent event) {
        List<Receiver> targets = new ArrayList<>();
        synchronized (receivers) {
            for (int i = 0; i < receivers.size(); i++) {
                if (Location.any.equals(event.getLocation()) || locations.get(i).equals(event.getLocation())) {
                    targets.add(receivers.get(i));
                }
            }
        }
        for (Receiver r : targets) {
            r.onEvent(event);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                defaultSender.sendEvent(new NetWorkEvent(info != null && info.isConnected()));
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void postRunOnUi(UITask task) {
        mainHandler.post(task);
    }
}
