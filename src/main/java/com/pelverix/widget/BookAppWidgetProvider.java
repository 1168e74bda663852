/*
 * When the launcher asks for an update, a WidgetDataTask runs on the application context. On
 * success, its AppWidgetDataInfo is turned into one RemoteViews, and that view replaces every
 * widget id passed to onUpdate.
 */
package com.pelverix.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.resp.AppWidgetDataInfo;
import com.pelverix.task.WidgetDataTask;

/** The home-screen widget: the title and the book titles the server configures for it (WidgetDataTask). */
public class BookAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(final Context context, final AppWidgetManager manager, final int[] appWidgetIds) {
        new WidgetDataTask(context.getApplicationContext()) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                super.onSuccess(result);
                AppWidgetDataInfo info = (AppWidgetDataInfo) result;
                // A null result leaves the widgets showing whatever they showed before.
                if (info == null) {
                    return;
                }
                StringBuilder titles = new StringBuilder();
                if (info.getBooks() != null) {
                    for (Book book : info.getBooks()) {
                        // The separator is added only after the first title, so books "A" and "B"
                        // give "A\nB". A null book list leaves the list text empty.
                        titles.append(titles.length() > 0 ? "\n" : "").append(book.getBookTitle());
                    }
                }
                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_books);
                views.setTextViewText(R.id.widget_books_title_tv, info.getTitle());
                views.setTextViewText(R.id.widget_books_list_tv, titles);
                // All requested widget instances get the same views in one call.
                manager.updateAppWidget(appWidgetIds, views);
            }
        }.execute();
    }
}
