// Stand-in for the com.core.sdk framework (not served by any registry): file and stream helpers.
package com.core.sdk.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

    public static boolean fileExist(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    /**
     * Creates the directory and its parents if they are missing.
     */
    public static boolean mkDir(String dirPath) {
        if (dirPath == null || dirPath.length() == 0) {
            return false;
        }
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean delete(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * The whole file as UTF-8 text; null if it does not exist or cannot be read.
     */
    public static String getFileForText(String path) {
        if (!fileExist(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file; missing parent directories are created.
     */
    public static boolean saveFileForText(String path, String text) {
        if (path == null || text == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = openForWrite(path);
            out.write(text.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Copies the stream into the file (parents created) and closes the stream.
     */
    public static void saveFileForInputStream(String path, InputStream in) throws IOException {
        OutputStream out = null;
        try {
            out = openForWrite(path);
            copy(in, out);
            out.flush();
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    /**
     * Saves the bitmap as JPEG (quality 0-100), or PNG when the path ends with ".png".
     */
    public static boolean saveBitmap(String path, Bitmap bitmap, int quality) throws IOException {
        if (path == null || bitmap == null) {
            return false;
        }
        Bitmap.CompressFormat format = path.toLowerCase(java.util.Locale.ENGLISH).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = openForWrite(path);
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            return ok;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Copies the file at srcPath to destPath (the destination comes first), replacing it and
     * creating its parents. False if the source is missing or the copy fails.
     */
    public static boolean copyFile(String destPath, String srcPath) {
        if (!fileExist(srcPath) || destPath == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = openForWrite(destPath);
            copy(in, out);
            out.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * The file's name with its suffix: "/a/b.txt" gives "b.txt".
     */
    public static String getFileName(File file) {
        return file == null ? "" : file.getName();
    }

    /**
     * The file's name without its last suffix: "/a/b.txt" gives "b".
     */
    public static String getFileNameNoSuffix(File file) {
        String name = getFileName(file);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The suffix of the path's file name with its dot: "/a/b.txt" gives ".txt"; "" if none.
     */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(dot) : "";
    }

    private static OutputStream openForWrite(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
