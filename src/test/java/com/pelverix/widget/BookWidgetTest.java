/*
 * Checks that the manifest registers exactly one app-widget provider and that a widget it creates
 * fills in from BookServer. The provider is found by resolving ACTION_APPWIDGET_UPDATE receivers
 * in the app's package. It is then created through Robolectric's widget manager and polled until
 * its title appears.
 */
package com.pelverix.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelverix.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.List;

import bookserver.BookServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget that the manifest registers shows the title and the books the server configures. */
@RunWith(RobolectricTestRunner.class)
public class BookWidgetTest {

    /**
     * Stops the server after each test, including a failing one.
     */
    @After
    public void stopServer() {
        BookServer.stop();
    }

    @Test
    public void theRegisteredWidgetShowsTheConfiguredBooks() throws Exception {
        BookServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // Restricting the intent to the app's own package keeps receivers from other packages out
        // of the count.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), 0);
        assertEquals(1, receivers.size());
        Class<? extends AppWidgetProvider> provider =
                Class.forName(receivers.get(0).activityInfo.name).asSubclass(AppWidgetProvider.class);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(provider, R.layout.widget_books);
        View view = widgets.getViewFor(id);
        // Polls at most 50 times. Each round sleeps 100 ms of real time, idles the main looper by
        // 100 ms so posted work runs, and re-reads the view so the latest update is seen. The loop
        // ends as soon as the title is non-empty.
        for (int i = 0; i < 50 && ((TextView) view.findViewById(R.id.widget_books_title_tv)).getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            view = widgets.getViewFor(id);
        }
        assertEquals("今日推荐", ((TextView) view.findViewById(R.id.widget_books_title_tv)).getText().toString());
        // The list text is the two book titles joined by a newline.
        assertEquals("星河长歌\n春日来信", ((TextView) view.findViewById(R.id.widget_books_list_tv)).getText().toString());
    }
}
