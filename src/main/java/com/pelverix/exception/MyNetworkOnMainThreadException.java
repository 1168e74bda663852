package com.pelverix.exception;

/**
 * Loading the chapter at a position failed because its network call ran on the main thread.
 */
public class MyNetworkOnMainThreadException extends Exception {

    public MyNetworkOnMainThreadException(int chapterIndex) {
        super("network call on the main thread while loading chapter " + chapterIndex);
    }
}
