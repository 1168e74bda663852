/*
 * Reports a page view of one book for the signed-in user through the injected UserApi. call runs
 * sendRequest, which does nothing when UserUtil has no user. needsLogin returns false, so the task
 * still runs in that case instead of requiring a login.
 */
package com.pelverix.task.pv;

import android.content.Context;

import api.UserApi;

import com.core.sdk.core.LogUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;

public class UserBookTask extends BaseTask {

    @Inject
    UserApi userApi;

    String bookId;

    @Override
    public Object call() throws Exception {
        return sendRequest();
    }

    public UserBookTask(Context context, String bookId) {
        super(context);
        this.bookId=bookId;
    }

    protected Void sendRequest() throws Exception{
        User user= UserUtil.getUser();
        if(user!=null){
            boolean suc=userApi.addBookPageView(user.getUserID(), bookId);
            LogUtil.d(tag,"suc="+suc);
        }
        return null;
    }

    @Override
    protected boolean needsLogin() {
        return false;
    }
}
