/*
 * Fetches the app widget configuration from UserApi and returns it as the task result, an
 * AppWidgetDataInfo, without showing a loading indicator.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.resp.AppWidgetDataInfo;

import api.UserApi;

public class WidgetDataTask extends BaseTask {

    @Inject
    UserApi service;

    @Inject
    BookDao bookDao;

    @Override
    public Object call() throws Exception {
        return fetchWidgetData();
    }

    public WidgetDataTask(Context context) {
        super(context);
    }

    /**
     * Returning false keeps the base task from showing its loading UI while the widget data loads.
     */
    @Override
    protected boolean showLoading() {
        return false;
    }

    protected AppWidgetDataInfo fetchWidgetData() throws Exception{
        return service.getAppWidgetConfig();
    }
}
