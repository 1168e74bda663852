/*
 * Records a view of a book opened from a hot category list. sendRequest first logs a
 * "hot_book_category" analytics event whose location value joins location and category with "|".
 * Then, only when a user is signed in, it reports the tag page view for the book through the
 * injected UserApi and logs the result. needsLogin returning false lets signed-out users run the
 * task, and they still produce the analytics event.
 */
package com.pelverix.task.pv;

import android.content.Context;

import api.UserApi;

import com.core.sdk.core.LogUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.User;
import com.pelverix.util.UserUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class HotBookCategoryTask extends BaseTask {

    @Inject
    UserApi userApi;

    String bookId;

    String location;

    String category;
    
    @Override
    public Object call() throws Exception {
        return sendRequest();
    }

    public HotBookCategoryTask(Context context, String bookId,String category,String location) {
        super(context);
        this.bookId=bookId;
        this.category=category;
        this.location=location;
    }
    
    protected Void sendRequest() throws Exception{
        Map<String,String> m=new HashMap<>();
        // For example, location "shelf" and category "3" are logged as "shelf|3".
        m.put("location",this.location+"|"+this.category);
        MobclickAgent.onEventValue(SupperApplication.getInstance(),"hot_book_category",m,1);
        User user= UserUtil.getUser();
        if(user!=null){
            boolean suc=userApi.addTagPageView(user.getUserID(), bookId);
            LogUtil.d(tag,"suc="+suc);
        }
        return null;
    }

    @Override
    protected boolean needsLogin() {
        return false;
    }
}
