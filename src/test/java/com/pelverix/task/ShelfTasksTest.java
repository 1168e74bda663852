/*
 * Saves books through the shelf tasks, then reads them back through BookDao and counts them by
 * group. Each task is built inside a runTaskForResult lambda whose onSuccess passes the outcome to
 * the runner's succeeded and whose onFinally sets finished. The asserted value is what reached
 * succeeded. Later steps in the first test depend on the books saved by earlier steps.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.TaskRunner;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import roboguice.RoboGuice;

import static com.pelverix.TaskRunner.runTaskForResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShelfTasksTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a minimal book whose title, file path and group follow from its arguments; for
     * example, id "b1" gives title "Title b1" and path /sdcard/books/b1.txt.
     */
    private static Book book(String id, int groupId) {
        Book book = new Book();
        book.setBookID(id);
        book.setBookTitle("Title " + id);
        book.setBookFormat("TXT");
        book.setBookURL("/sdcard/books/" + id + ".txt");
        book.setGroupId(groupId);
        return book;
    }

    @Test
    public void savedBooksAreFoundAgainAndCountedByGroup() throws Exception {
        Object saved = runTaskForResult(runner -> new BookSaveTask(app, Arrays.asList(book("b1", 0), book("b2", 7))) {
            @Override
            protected void onSuccess(Boolean ok) {
                runner.succeeded(ok);
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        assertEquals(Boolean.TRUE, saved);

        // The DAO is taken from the application's RoboGuice injector to read back what
        // BookSaveTask stored.
        BookDao bookDao = RoboGuice.getInjector(app).getInstance(BookDao.class);
        Book found = bookDao.getBook("b1");
        assertEquals("Title b1", found.getBookTitle());
        // A saved book ends up with primary category "1", while the one added through
        // BookShelfAddTask below gets "0".
        assertEquals("1", found.getPrimaryCategory());
        // group 7 does not exist, so the book is put back in the shelf's own group
        assertEquals(0, bookDao.getBook("b2").getGroupId());

        Object added = runTaskForResult(runner -> new BookShelfAddTask(app, book("b3", 0)) {
            @Override
            protected void onSuccess(Object ok) {
                runner.succeeded(ok);
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        assertEquals(Boolean.TRUE, added);
        assertTrue(bookDao.isBookExists("b3"));
        assertEquals("0", bookDao.getBook("b3").getPrimaryCategory());

        // A TaskRunner is driven directly here instead of through runTaskForResult, so its
        // successOnMainThread flag can be checked after the run.
        final TaskRunner counter = new TaskRunner();
        counter.run(new BookCountTask(app, Arrays.asList("b1", "b2", "b3", "missing"), 0) {
            @Override
            protected void onSuccess(Object count) {
                counter.succeeded(count);
            }

            @Override
            protected void onFinally() {
                counter.finished = true;
            }
        });
        // Of the four ids only b1, b2 and b3 were saved, all in group 0; "missing" was never
        // saved, so the count is 3.
        assertEquals(3, counter.result);
        assertTrue(counter.successOnMainThread);
    }

    @Test
    public void countingNoIdsGivesNull() throws Exception {
        // With a null id list the task still succeeds, delivering null rather than zero.
        Object count = runTaskForResult(runner -> new BookCountTask(app, null, 0) {
            @Override
            protected void onSuccess(Object count) {
                runner.succeeded(count);
            }

            @Override
            protected void onFinally() {
                runner.finished = true;
            }
        });
        assertNull(count);
    }
}
