package com.pelverix;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import bookserver.BookServer;

/**
 * The start command (see README): starts the stand-in book server, then the app from its launcher intent, lets
 * it run past the splash, and prints the screen in front (its activity and texts) and saves it as
 * target/screens/start.png. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @After
    public void stopServer() {
        BookServer.stop();
    }

    @Test
    public void start() throws Exception {
        BookServer.start();
        AppDriver driver = new AppDriver();
        driver.launch();
        Activity screen = driver.runFor(Duration.ofSeconds(4));
        File png = driver.screenshot(new File("target/screens/start.png"));
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : driver.visibleTexts()) {
            System.out.println("  " + text);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
