// Stand-in for the com.core.sdk framework (not served by any registry): text files by path.
package com.core.sdk.utils;

public class FileUtil {

    /**
     * The file's UTF-8 text, or null if it does not exist.
     */
    public static String getTextByFilePath(String path) {
        return IOUtil.getFileForText(path);
    }

    /**
     * Writes the text (UTF-8) to the path, creating missing directories.
     */
    public static void saveTextToFilePath(String path, String text) throws java.io.IOException {
        if (!IOUtil.saveFileForText(path, text)) {
            throw new java.io.IOException("save failed: " + path);
        }
    }
}
