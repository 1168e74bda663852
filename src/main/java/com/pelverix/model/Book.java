package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterEntity;
import com.pelverix.model.bookdetail.BookItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import api.ApiClient;

/**
 * A book on the shelf or in a store list. The server sends it as JSON (read with Gson, so the field
 * names are the keys); local files are described by the same class, with bookURL holding the file
 * path and bookFormat the name of its {@link BookType}.
 */
public class Book implements AdapterEntity, Serializable {

    private static final long serialVersionUID = 1L;

    /** Formats a book can have; bookFormat holds one of these names. */
    public enum BookType {
        ONLINE, TXT, EPUB, PDF, PDFV2, UMD, EBK2
    }

    private String bookID;
    private String bookTitle;
    private String bookAuthor;
    private String bookDesc;
    private String bookIntre;
    private String bookCoverURL;
    private String bookURL;
    private String bookFormat;
    private String categoryName;
    /** Comma-separated tag names. */
    private String tags;
    private String bookTag;
    private float bookScore;
    private int bookAverageRating;
    private int bookSize;
    private int bookFrom;
    private int writestatus;
    private boolean vip;
    private boolean free;
    private boolean needBuyAll;
    private int discountGoldNum;
    private String oldBookFileName;

    private int groupId;
    private String primaryCategory;
    private int downloadStatus;
    private long downloadTime;
    private int lastUpdateChapterOrder;
    private String lastUpdateTimeForOnLine;
    private String lastReadingChapter;
    private long lastReadTime;
    private long lastLoadedTime;
    private String bookKey2;
    private String bk3;

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }

    public String getBookIntre() {
        return bookIntre;
    }

    public void setBookIntre(String bookIntre) {
        this.bookIntre = bookIntre;
    }

    public String getBookCoverURL() {
        return bookCoverURL;
    }

    public void setBookCoverURL(String bookCoverURL) {
        this.bookCoverURL = bookCoverURL;
    }

    /**
     * The cover as a loadable address: a relative server path is put under the CDN host, a full
     * address is kept, and no cover gives "".
     */
    public String getGenericBookCoverURL() {
        return ApiClient.getCdnUrl(bookCoverURL);
    }

    public String getBookURL() {
        return bookURL;
    }

    public void setBookURL(String bookURL) {
        this.bookURL = bookURL;
    }

    public String getBookFormat() {
        return bookFormat;
    }

    public void setBookFormat(String bookFormat) {
        this.bookFormat = bookFormat;
    }

    /** The type named by bookFormat (any case), or null for an empty or other format such as "H5". */
    public BookType getBookType() {
        if (bookFormat == null || bookFormat.trim().length() == 0) {
            return null;
        }
        try {
            return BookType.valueOf(bookFormat.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The type of a local file from its name: .epub/.ylepub, .pdf/.ylpdf, .umd and .ebk2 by their
     * suffix (any case); anything else, .txt and .yltxt included, is read as text.
     */
    public BookType getBookTypeByBookURL(String bookURL) {
        String name = bookURL == null ? "" : bookURL.trim().toLowerCase();
        if (name.endsWith(".epub") || name.endsWith(".ylepub")) {
            return BookType.EPUB;
        } else if (name.endsWith(".pdf") || name.endsWith(".ylpdf")) {
            return BookType.PDF;
        } else if (name.endsWith(".umd")) {
            return BookType.UMD;
        } else if (name.endsWith(".ebk2")) {
            return BookType.EBK2;
        }
        return BookType.TXT;
    }

    /** Comic books come in the H5 format. */
    public boolean isCartoonBook() {
        return "H5".equalsIgnoreCase(bookFormat);
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /** The first entry of the comma-separated tags, trimmed, or null when there is none. */
    public String getFirstTagFromTags() {
        List<String> list = splitTags();
        return list.isEmpty() ? null : list.get(0);
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getBookTag() {
        return bookTag;
    }

    public void setBookTag(String bookTag) {
        this.bookTag = bookTag;
    }

    public float getBookScore() {
        return bookScore;
    }

    public void setBookScore(float bookScore) {
        this.bookScore = bookScore;
    }

    public void setBookAverageRating(int bookAverageRating) {
        this.bookAverageRating = bookAverageRating;
    }

    public int getBookAverageRating() {
        return bookAverageRating;
    }

    public void setBookSize(int bookSize) {
        this.bookSize = bookSize;
    }

    public int getBookSize() {
        return bookSize;
    }

    public int getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(int bookFrom) {
        this.bookFrom = bookFrom;
    }

    /** 0 or 102 mean the book is finished. */
    public int getWritestatus() {
        return writestatus;
    }

    public void setWritestatus(int writestatus) {
        this.writestatus = writestatus;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    /** Free for a limited time. */
    public boolean hasFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /** A discount price per chapter is set. */
    public boolean hasDiscount() {
        return discountGoldNum > 0;
    }

    public int getDiscountGoldNum() {
        return discountGoldNum;
    }

    public void setDiscountGoldNum(int discountGoldNum) {
        this.discountGoldNum = discountGoldNum;
    }

    public boolean isNeedBuyAll() {
        return needBuyAll;
    }

    public void setNeedBuyAll(boolean needBuyAll) {
        this.needBuyAll = needBuyAll;
    }

    public String getOldBookFileName() {
        return oldBookFileName;
    }

    public void setOldBookFileName(String oldBookFileName) {
        this.oldBookFileName = oldBookFileName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getPrimaryCategory() {
        return primaryCategory;
    }

    public void setPrimaryCategory(String primaryCategory) {
        this.primaryCategory = primaryCategory;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    /** Status 1: the book was fetched from the store (its chapters or file are saved locally). */
    public boolean isDownloadBook() {
        return downloadStatus == 1;
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public int getLastUpdateChapterOrder() {
        return lastUpdateChapterOrder;
    }

    public void setLastUpdateChapterOrder(int lastUpdateChapterOrder) {
        this.lastUpdateChapterOrder = lastUpdateChapterOrder;
    }

    public String getLastUpdateTimeForOnLine() {
        return lastUpdateTimeForOnLine;
    }

    public void setLastUpdateTimeForOnLine(String lastUpdateTimeForOnLine) {
        this.lastUpdateTimeForOnLine = lastUpdateTimeForOnLine;
    }

    public String getLastReadingChapter() {
        return lastReadingChapter;
    }

    public void setLastReadingChapter(String lastReadingChapter) {
        this.lastReadingChapter = lastReadingChapter;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public long getLastLoadedTime() {
        return lastLoadedTime;
    }

    public void setLastLoadedTime(long lastLoadedTime) {
        this.lastLoadedTime = lastLoadedTime;
    }

    public String getBookKey2() {
        return bookKey2;
    }

    public void setBookKey2(String bookKey2) {
        this.bookKey2 = bookKey2;
    }

    public String getBk3() {
        return bk3;
    }

    public void setBk3(String bk3) {
        this.bk3 = bk3;
    }

    /**
     * The description cut into its paragraphs (line breaks or &lt;br&gt; tags), blank ones dropped;
     * null when there is no text, so callers can show element 0 as a short description.
     */
    public String[] splitBookDesc() {
        if (bookDesc == null) {
            return null;
        }
        List<String> parts = new ArrayList<String>();
        for (String s : bookDesc.split("(?i)\\r?\\n|<br\\s*/?>")) {
            if (s.trim().length() > 0) {
                parts.add(s.trim());
            }
        }
        return parts.isEmpty() ? null : parts.toArray(new String[parts.size()]);
    }

    /** The same book as a book-detail list item (id, title, author, intro, cover, tags, category). */
    public BookItem toBookItem() {
        BookItem item = new BookItem();
        item.setId(bookID);
        item.setTitle(bookTitle);
        item.setAuthor(bookAuthor);
        String desc = bookIntre;
        if (desc == null || desc.trim().length() == 0) {
            String[] descs = splitBookDesc();
            desc = descs == null ? null : descs[0];
        }
        item.setDesc(desc);
        item.setImg(bookCoverURL);
        item.setTags(splitTags());
        List<String> categories = new ArrayList<String>();
        if (categoryName != null && categoryName.trim().length() > 0) {
            categories.add(categoryName);
        }
        item.setCategories(categories);
        return item;
    }

    private List<String> splitTags() {
        List<String> list = new ArrayList<String>();
        if (tags != null) {
            for (String s : tags.split(",")) {
                if (s.trim().length() > 0) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }
}
