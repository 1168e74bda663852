package com.pelverix.core.umd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads a text UMD e-book.
 * <p>
 * A UMD file is the magic number 0xDE9A9B89 followed by chunks, all numbers little-endian:
 * <ul>
 * <li>a function chunk: '#', id (2 bytes), flag (1), total length (1, with these 5 bytes), data;</li>
 * <li>a data chunk: '$', check (4), total length (4, with these 9 bytes), data.</li>
 * </ul>
 * Function chunks 2 and 3 hold the title and author (UTF-16LE), 1 the book type (1 = text). The
 * chapter offsets (0x83), chapter titles (0x84), content block order (0x81), cover (0x82) and page
 * offsets (0x87) end their data with a 4-byte random number; the data chunk that carries their
 * data has that number as its check. Every other data chunk is a block of the text, zlib-compressed
 * UTF-16LE, in file order. Chapter offsets count bytes of the uncompressed text.
 */
public class UMDParser {

    private static final int MAGIC = 0xDE9A9B89;

    private static final int ID_TYPE = 0x01;
    private static final int ID_TITLE = 0x02;
    private static final int ID_AUTHOR = 0x03;
    private static final int ID_CONTENT_BLOCKS = 0x81;
    private static final int ID_COVER = 0x82;
    private static final int ID_CHAPTER_OFFSETS = 0x83;
    private static final int ID_CHAPTER_TITLES = 0x84;
    private static final int ID_PAGE_OFFSETS = 0x87;

    private static final int TYPE_TEXT = 1;

    public UMD parse(File file) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(readFile(file)).order(ByteOrder.LITTLE_ENDIAN);
        try {
            if (in.getInt() != MAGIC) {
                throw new IOException("not a UMD file: " + file);
            }
            UMD umd = new UMD();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            List<Integer> offsets = null;
            List<String> titles = new ArrayList<String>();

            // The function chunk whose data chunk comes next, and that chunk's check number.
            int pendingId = -1;
            int pendingCheck = 0;

            while (in.hasRemaining()) {
                byte mark = in.get();
                if (mark == '#') {
                    int id = in.getShort() & 0xFFFF;
                    in.get(); // flag
                    int length = in.get() & 0xFF;
                    byte[] data = new byte[length - 5];
                    in.get(data);
                    if (id == ID_TYPE) {
                        if (data[0] != TYPE_TEXT) {
                            throw new IOException("not a text UMD book: " + file);
                        }
                    } else if (id == ID_TITLE) {
                        umd.title = new String(data, "UTF-16LE");
                    } else if (id == ID_AUTHOR) {
                        umd.author = new String(data, "UTF-16LE");
                    } else if (id == ID_CONTENT_BLOCKS || id == ID_COVER || id == ID_CHAPTER_OFFSETS
                            || id == ID_CHAPTER_TITLES || id == ID_PAGE_OFFSETS) {
                        pendingId = id;
                        pendingCheck = ByteBuffer.wrap(data, data.length - 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    }
                } else if (mark == '$') {
                    int check = in.getInt();
                    int length = in.getInt();
                    byte[] data = new byte[length - 9];
                    in.get(data);
                    if (pendingId != -1 && check == pendingCheck) {
                        if (pendingId == ID_CHAPTER_OFFSETS) {
                            offsets = readOffsets(data);
                        } else if (pendingId == ID_CHAPTER_TITLES) {
                            titles = readTitles(data);
                        } else if (pendingId == ID_COVER) {
                            umd.coverData = data;
                        }
                        pendingId = -1;
                    } else {
                        inflate(data, text);
                    }
                } else {
                    throw new IOException("broken UMD file at byte " + (in.position() - 1) + ": " + file);
                }
            }

            umd.content = new String(text.toByteArray(), "UTF-16LE");
            umd.chapterBlock = buildChapters(offsets, titles, umd);
            return umd;
        } catch (BufferUnderflowException e) {
            throw new IOException("truncated UMD file: " + file);
        }
    }

    /**
     * Chapters from the byte offsets, in chars; each runs to the next one, the last to the end of the
     * text. A book without a chapter list is one chapter named after the book.
     */
    private UMD.ChapterBlock buildChapters(List<Integer> offsets, List<String> titles, UMD umd) {
        UMD.ChapterBlock block = new UMD.ChapterBlock();
        int textLength = umd.content.length();
        if (offsets == null || offsets.isEmpty()) {
            UMDChapter c = new UMDChapter();
            c.title = umd.title;
            c.offset = 0;
            c.length = textLength;
            block.chapters.add(c);
            return block;
        }
        for (int i = 0; i < offsets.size(); i++) {
            int start = Math.min(offsets.get(i) / 2, textLength);
            int end = i + 1 < offsets.size() ? Math.min(offsets.get(i + 1) / 2, textLength) : textLength;
            UMDChapter c = new UMDChapter();
            c.title = i < titles.size() ? titles.get(i) : "";
            c.offset = start;
            c.length = Math.max(0, end - start);
            block.chapters.add(c);
        }
        return block;
    }

    private static List<Integer> readOffsets(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        List<Integer> offsets = new ArrayList<Integer>();
        while (b.remaining() >= 4) {
            offsets.add(b.getInt());
        }
        return offsets;
    }

    /** Titles are a length byte followed by that many bytes of UTF-16LE text, one after another. */
    private static List<String> readTitles(byte[] data) throws IOException {
        List<String> titles = new ArrayList<String>();
        int i = 0;
        while (i < data.length) {
            int length = data[i] & 0xFF;
            titles.add(new String(data, i + 1, Math.min(length, data.length - i - 1), "UTF-16LE"));
            i += 1 + length;
        }
        return titles;
    }

    private static void inflate(byte[] data, ByteArrayOutputStream out) throws IOException {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            byte[] buf = new byte[0x8000];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException("broken text block in UMD file", e);
        } finally {
            inflater.end();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
