package com.pelverix.task;

import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.util.List;

import roboguice.RoboGuice;

/**
 * What the app reads at start-up about the books it already holds.
 */
public class AppInitTask {

    /** Every book stored on the device, on the shelf or not. */
    public static List<Book> getStoredBooks() {
        return RoboGuice.getInjector(SupperApplication.getInstance()).getInstance(BookDao.class).getAllBooks();
    }

    /** Whether a scanned file (name without suffix) is skipped: hidden and unnamed files are. */
    public static boolean isFileIgnored(String name) {
        return name == null || name.trim().length() == 0 || name.startsWith(".");
    }
}
