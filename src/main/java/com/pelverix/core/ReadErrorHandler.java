package com.pelverix.core;

/**
 * Told when the online chapters of the book being read fail to load (see BasePageProvider).
 * Called on the loading thread.
 */
public interface ReadErrorHandler {

    void onReadError(Throwable error);
}
