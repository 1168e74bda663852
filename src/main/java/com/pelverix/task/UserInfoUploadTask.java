/*
 * Sends channel, version, user ID, device ID and sucChannel to UserApi.register and returns its
 * Boolean reply as the task result. Getters expose the channel and version to whoever handles that
 * result.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import api.UserApi;

/**
 * 用户信息上传
 * 
 *
 */
public class UserInfoUploadTask extends BaseTask {

    @Inject
    UserApi userService;

    /**
     * Stored exactly as passed to the constructor and forwarded to register in the same order.
     */
    String channel;
    String version;
    String userId;
    String deviceId;
    String sucChannel;

    @Override
    public Object call() throws Exception {
        return uploadInfo();
    }

    public UserInfoUploadTask(Context context, String channel, String version, String userId, String deviceId, String sucChannel) {
        super(context);
        this.channel=channel;
        this.version=version;
        this.userId=userId;
        this.deviceId=deviceId;
        this.sucChannel=sucChannel;
    }

    protected Boolean uploadInfo() throws Exception {
        return userService.register(channel,version,userId,deviceId,sucChannel);
    }

    /**
     * Allows the base task one retry, so register can be called twice in one run.
     */
    @Override
    protected int getRetryCount() {
        return 1;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersion() {
        return version;
    }
}
