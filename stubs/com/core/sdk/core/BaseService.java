// Stand-in for the com.core.sdk framework (not served by any registry): the service base, a receiver on the event bus.
package com.core.sdk.core;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import roboguice.service.RoboService;

/**
 * Injects the service's members (RoboGuice), calls {@link #doCreate()}, and while alive receives on the main
 * thread the events sent to the location named after its class in {@link #doExecuteEvent}. Work submitted with
 * {@link #submitDoWhat} runs in {@link #doExecuteDoWhat} on the service's own worker thread.
 */
public abstract class BaseService extends RoboService {

    private HandlerThread worker;

    private Handler workHandler;

    private final BaseApplication.Receiver receiver = new BaseApplication.Receiver() {
        @Override
        public void onEvent(BaseEvent event) {
            doExecuteEvent(event);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        worker = new HandlerThread(getClass().getSimpleName());
        worker.start();
        workHandler = new Handler(worker.getLooper());
        BaseApplication.registerReceiver(new Location(getClass().getName()), receiver);
        doCreate();
    }

    @Override
    public void onDestroy() {
        BaseApplication.unregisterReceiver(receiver);
        doDestroy();
        worker.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void doCreate();

    protected abstract void doDestroy();

    protected void doExecuteEvent(BaseEvent event) {
    }

    protected void doExecuteDoWhat(DoWhat what) {
    }

    public void submitDoWhat(final DoWhat what) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                doExecuteDoWhat(what);
            }
        });
    }
}
