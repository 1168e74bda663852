/*
 * Reports an action on a key to the server on a shared two-thread pool. enqueue wraps the key and
 * ACTION_TYPE in a task and submits it. run works on a pool thread and uploads only when UserUtil
 * returns a user. The device id is worked out once per process and kept in a static field shared
 * by all tasks: it comes from the telephony service or, when that id fails
 * DeviceIdGenerator.isValidImei, from SettingService with a "_" prefix. Any exception is printed
 * and swallowed, so a failed report is dropped without retry.
 */
package com.pelverix.task.pv;

import android.content.Context;
import android.telephony.TelephonyManager;

import api.UserApi;

import common.DeviceIdGenerator;

import com.pelverix.base.SupperApplication;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.service.SettingService;
import com.pelverix.util.UserUtil;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddDGTask implements Serializable, Runnable{

    /**
     * Shared by every instance; with two threads, at most two uploads run at once and the rest
     * wait in the queue.
     */
    static ExecutorService executor=null;
    static {
        executor= Executors.newFixedThreadPool(2);
    }

	private static final long serialVersionUID = 1L;

    String key;
    ACTION_TYPE actionType;
    /**
     * volatile so an id written by one pool thread is seen by the other.
     */
    private static volatile String cachedDeviceId=null;

    public AddDGTask(String key, ACTION_TYPE actionType) {
        this.key = key;
        this.actionType = actionType;
    }

    @Override
	public void run() {
        try {
            if(UserUtil.getUser()!=null){
                String deviceId= null;
                // Resolved only by the first run that finds it null; later runs reuse it for every
                // key.
                if(cachedDeviceId==null){
                    // Any failure while reading the telephony id leaves deviceId null, which then
                    // takes the settings fallback below.
                    try{
                        TelephonyManager tml=null;
                        tml=(TelephonyManager) SupperApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                        deviceId=tml !=null?tml.getDeviceId():null;
                    }catch (Throwable e){
                        e.printStackTrace();
                    }
                    if(!DeviceIdGenerator.isValidImei(deviceId)){
                        // The "_" prefix keeps a settings-based id apart from a telephony id in
                        // the uploaded value.
                        cachedDeviceId="_"+ SettingService.getAppDeviceId();
                    }else{
                        cachedDeviceId=deviceId;
                    }
                }
                new UserApi().uploadDgMessage(cachedDeviceId,key,actionType,1,actionType.name());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns at once; the Future is dropped, so a failure only shows as a printed stack trace.
     */
    public static void enqueue(String key, ACTION_TYPE actionType){
        executor.submit(new AddDGTask(key,actionType));
    }
}
