package com.pelverix.oldinfo;

import com.core.sdk.utils.GsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * What older versions of the app kept about a book downloaded from the store: a JSON file beside
 * the book file, named like the book with ".info" appended. Books without one have no stored info.
 */
public class NetBookInfo {

    private String bookID;
    private String bookTitle;
    private String bookAuthor;
    private float bookAverageRating;
    private String bookCoverURL;

    /**
     * Fills this object from the info file of the book at bookPath. A missing or unreadable file
     * leaves every field empty.
     */
    public void getFromSDCard(String bookPath) {
        File infoFile = new File(bookPath + ".info");
        if (!infoFile.isFile()) {
            return;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(infoFile), "UTF-8");
            NetBookInfo stored = GsonUtil.getGson().fromJson(reader, NetBookInfo.class);
            if (stored != null) {
                this.bookID = stored.bookID;
                this.bookTitle = stored.bookTitle;
                this.bookAuthor = stored.bookAuthor;
                this.bookAverageRating = stored.bookAverageRating;
                this.bookCoverURL = stored.bookCoverURL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getBookID() {
        return bookID;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public float getBookAverageRating() {
        return bookAverageRating;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }
}
