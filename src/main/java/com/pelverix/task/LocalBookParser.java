package com.pelverix.task;

import android.util.Xml;

import com.core.sdk.utils.IOUtil;
import com.pelverix.model.Book;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import common.BookUrlUtil;

/**
 * Makes the shelf entry of a book file found on the device: its id comes from its lower-cased path, the title and
 * author from an EPUB's metadata (other files, or an EPUB without them: the file name and "匿名"), the cover from an
 * image beside it.
 */
public class LocalBookParser {

    public static Book parse(File file) throws Exception {
        if (!file.isFile()) {
            throw new Exception("文件不存在:" + file.getAbsolutePath());
        }
        Book book = new Book();
        book.setBookID(BookUrlUtil.generateBookId(file.getAbsolutePath().toLowerCase()));
        book.setBookTitle(IOUtil.getFileNameNoSuffix(file));
        book.setBookAuthor("匿名");
        book.setBookSize((int) file.length());
        book.setBookFrom(0);
        book.setBookCoverURL(BookUrlUtil.getCoverUrl(file.getAbsolutePath()));
        if (book.getBookTypeByBookURL(file.getName()) == Book.BookType.EPUB) {
            try {
                readEpubMetadata(file, book);
            } catch (Exception e) {
                // An EPUB whose metadata cannot be read keeps the file name.
                e.printStackTrace();
            }
        }
        return book;
    }

    /** Title (dc:title) and author (dc:creator) from the package file named by META-INF/container.xml. */
    private static void readEpubMetadata(File file, Book book) throws Exception {
        ZipFile zip = new ZipFile(file);
        try {
            String opfPath = null;
            XmlPullParser parser = open(zip, "META-INF/container.xml");
            while (parser != null && opfPath == null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
                    opfPath = parser.getAttributeValue(null, "full-path");
                }
            }
            parser = opfPath == null ? null : open(zip, opfPath);
            String title = null;
            String author = null;
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.END_TAG && "metadata".equals(parser.getName())) {
                    break;
                }
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (title == null && "title".equals(parser.getName())) {
                    title = parser.nextText().trim();
                } else if (author == null && "creator".equals(parser.getName())) {
                    author = parser.nextText().trim();
                }
            }
            if (title != null && title.length() > 0) {
                book.setBookTitle(title);
            }
            if (author != null && author.length() > 0) {
                book.setBookAuthor(author);
            }
        } finally {
            zip.close();
        }
    }

    /** A namespace-aware parser over a copy of the zip entry, or null when the zip has no such entry. */
    private static XmlPullParser open(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        InputStream in = zip.getInputStream(entry);
        try {
            byte[] data = new byte[8192];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int n;
            while ((n = in.read(data)) != -1) {
                out.write(data, 0, n);
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new ByteArrayInputStream(out.toByteArray()), null);
            return parser;
        } finally {
            in.close();
        }
    }
}
