package common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Helpers around a book's file: the id of a local book, the cover image beside it, its text,
 * and which characters belong to a word (for line breaking).
 */
public class BookUrlUtil {

    private static final String[] COVER_SUFFIXES = {".png", ".jpg", ".jpeg"};

    /**
     * Letters and digits of the Latin alphabet form words that a line break should not split;
     * Chinese characters and punctuation may be broken anywhere.
     */
    public static boolean isWordChar(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9');
    }

    /** A stable id for a local book: the MD5 (hex) of its path. */
    public static String generateBookId(String path) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The cover image that sits beside a book file with the same name (.png, .jpg or .jpeg),
     * or null when there is none.
     */
    public static String getCoverUrl(String bookPath) {
        if (bookPath == null) {
            return null;
        }
        int dot = bookPath.lastIndexOf('.');
        String base = dot > bookPath.lastIndexOf(File.separatorChar) ? bookPath.substring(0, dot) : bookPath;
        for (String suffix : COVER_SUFFIXES) {
            File f = new File(base + suffix);
            if (f.exists()) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    /** The text (UTF-8) of the book file at bookURL, or null when there is no such file. */
    public static String readBookText(String bookURL) {
        if (bookURL == null) {
            return null;
        }
        File file = new File(bookURL);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
