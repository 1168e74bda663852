/*
 * Sorts a copy of the shelf's books with a BookSortComparator for the given sort type. Before
 * sorting, it fills in missing last-read times from stored read records so the comparator has
 * values to work with. For sort type 4, the book whose ID matches the last-read book ID is lifted
 * out before the sort and put back at index 0. No loading indicator is shown. getBooks and
 * getBookList both return the sorted copy.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.model.Book;
import com.pelverix.util.BookSortComparator;
import com.pelverix.util.UserUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookSortTask extends BaseTask {

    List<Book> books;
    String keyword;
    int sortType;

    @Override
    public Object call() throws Exception {
        return sortBooks();
    }

    public BookSortTask(Context context, List<Book> books, int sortType, String keyword) {
        super(context);
        // Sorting and moving the current book reorder only this copy, never the caller's list. The
        // Book objects are shared, though, so read times set here also show on the caller's books.
        this.books = new ArrayList<Book>(books);
        this.sortType = sortType;
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public List<Book> getBooks() {
        return books;
    }

    @Override
    protected boolean showLoading() {
        return false;
    }

    public List<Book> sortBooks() throws Exception {

        if (this.books == null || this.books.size() == 0) {
            return books;
        }
        Book nowReadBook = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String currentBookId = UserUtil.getLastReadBookId();
        // These two counters supply placeholder read times. Books with no read record get 1, 2, 3
        // and so on in list order. Books whose record date fails to parse get 100000, 100001 and
        // so on. For example, two books without records followed by one bad date become 1, 2 and
        // 100000.
        int indexFlag = 1;
        int indexFlag2 = 100000;
        for (Book book : books) {
            // With a non-blank keyword, a book whose title and author both lack it skips the
            // read-time fill and the current-book check. It stays in the list and is still sorted.
            // Concatenating with "" turns a null title or author into the text "null", so the
            // empty check skips only when both are empty strings.
            if (keyword != null && keyword.trim().length() > 0) {
                String bookTitle = "" + book.getBookTitle();
                String bookAuthor = "" + book.getBookAuthor();
                if (StringUtil.isEmpty(bookTitle) && StringUtil.isEmpty(bookAuthor)) {
                    continue;
                }
                if (!(bookTitle.contains(keyword) || bookAuthor.contains(keyword))) {
                    continue;
                }
            }
            // A book whose ID is "DEFAULT", compared ignoring case, is never given a read time or
            // lifted to the top.
            if (!"DEFAULT".equalsIgnoreCase(book.getBookID())) {
                // Only times of zero or less are filled, so a positive stored time is kept. The
                // record's date string is parsed with the yyyy-MM-dd HH:mm:ss pattern.
                if (book.getLastReadTime() <= 0) {
                    ReadRecord readRecord = ReadProgressStore.getReadRecord(book.getBookID());
                    if (readRecord != null) {
                        String dateStr = readRecord.getDateString();
                        try {
                            Date date = sdf.parse(dateStr);
                            book.setLastReadTime(date.getTime());
                        } catch (Exception e) {
                            LogUtil.e(tag, "日期转换出错,dateStr=" + dateStr);
                            book.setLastReadTime(indexFlag2);
                            indexFlag2++;
                        }
                    } else {
                        book.setLastReadTime(indexFlag);
                        indexFlag++;
                    }
                }
                if (sortType==4&&currentBookId.equalsIgnoreCase(book.getBookID())) {
                    nowReadBook = book;
                }
            }
        }
        // Removing the current book before the sort and reinserting it at index 0 keeps it first,
        // whatever order the comparator would give it.
        if (nowReadBook != null) {
            books.remove(nowReadBook);
        }

        Collections.sort(this.books, new BookSortComparator(sortType));
        if (nowReadBook != null) {
            books.add(0, nowReadBook);
        }
        return books;
    }

    public List<Book> getBookList() {
        return books;
    }
}
