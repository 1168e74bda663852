package common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.zeroturnaround.zip.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Converts an imported EPUB or PDF book into a folder the reader can show: an EPUB is unpacked
 * (its chapters and images as files), a PDF is rendered page by page into PNG images
 * (page_1.png, page_2.png, ...).
 */
public class BookConverter {

    /** PDF pages are rendered this many pixels wide. */
    private static final int PAGE_WIDTH = 1080;

    public static void convert(String sourceFile, String targetDir) throws Exception {
        File source = new File(sourceFile);
        File target = new File(targetDir);
        if (!target.exists()) {
            target.mkdirs();
        }
        String name = source.getName().toLowerCase();
        if (name.endsWith("pdf")) {
            convertPdf(source, target);
        } else {
            ZipUtil.unpack(source, target);
        }
    }

    private static void convertPdf(File source, File target) throws Exception {
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = new PdfRenderer(fd);
        try {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                try {
                    int height = Math.max(1, Math.round(PAGE_WIDTH * page.getHeight() * 1f / page.getWidth()));
                    Bitmap bitmap = Bitmap.createBitmap(PAGE_WIDTH, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    OutputStream out = new FileOutputStream(new File(target, "page_" + (i + 1) + ".png"));
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } finally {
                        out.close();
                        bitmap.recycle();
                    }
                } finally {
                    page.close();
                }
            }
        } finally {
            renderer.close();
            fd.close();
        }
    }
}
