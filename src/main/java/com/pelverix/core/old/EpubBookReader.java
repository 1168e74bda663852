/*
 * Builds an EPUB book's chapter list and each chapter's display items from its unpacked folder.
 * parseChapters runs first and fills both chapters and chapterFiles in spine order, so the two
 * lists share each index. getChapterText reads the file at an index, and buildShowableList walks
 * that file's cleaned HTML to produce paragraph and image items. Table of contents titles and
 * chapter files meet through canonical paths made by resolve. That path is the only key joining
 * the manifest, the NCX and the nav page.
 */
package com.pelverix.core.old;

import android.content.Context;
import android.net.Uri;
import android.util.Xml;

import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.util.BookHelper;
import com.pelverix.util.PathUtil;

import org.htmlcleaner.BaseToken;
import org.htmlcleaner.ContentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import common.BookUrlUtil;

/**
 * The page provider of an EPUB book, read from the folder it was converted into (PathUtil.getTargetDir, see
 * BookImportTask): the package file that META-INF/container.xml names gives the chapters in its spine's order,
 * each titled by its table of contents entry (the NCX, or an EPUB 3 nav page), else by its first heading. A
 * chapter's paragraphs become text items, its images image items that bookHelper measures and draws.
 */
public class EpubBookReader extends BasePageProvider {

    /** The tags whose end closes a paragraph. */
    private static final Set<String> BLOCKS = new HashSet<String>(Arrays.asList("p", "div", "br", "h1", "h2", "h3",
            "h4", "h5", "h6", "li", "blockquote", "pre", "tr", "section", "article", "figure", "figcaption"));

    /** The XHTML file of each chapter, by chapter index. */
    private final List<File> chapterFiles = new ArrayList<File>();

    /**
     * The base constructor runs first; bookHelper is then given a fresh BookHelper for this
     * provider's image items.
     */
    public EpubBookReader(Context context, ReaderStyle readerStyle, ReadRecord readRecord, Book book) {
        super(context, readerStyle, readRecord, book);
        this.bookHelper = new BookHelper();
    }

    @Override
    public void parseChapters() throws Exception {
        File dir = new File(PathUtil.getTargetDir(book));
        String opfPath = null;
        XmlPullParser parser = open(new File(dir, "META-INF/container.xml"));
        // Stops at the first rootfile that has a full-path attribute. A rootfile without one
        // yields null and the scan goes on to the next.
        while (opfPath == null && parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "rootfile".equals(parser.getName())) {
                opfPath = parser.getAttributeValue(null, "full-path");
            }
        }
        // A container with no usable rootfile leaves nothing to read, so the parse fails before
        // any chapter is built.
        if (opfPath == null) {
            throw new Exception("书籍文件已损坏:没有找到内容目录");
        }
        // opfPath is relative to the book root. Manifest hrefs are relative to the package file's
        // own folder, which is why every resolve below starts from opf.getParentFile().
        File opf = new File(dir, opfPath);
        Map<String, String> hrefs = new HashMap<String, String>();
        List<String> spine = new ArrayList<String>();
        String ncxId = null;
        String navHref = null;
        parser = open(opf);
        // One pass over the package file. Manifest items fill hrefs (id to href), the spine tag
        // gives the NCX id, and each itemref appends an id in reading order. Names are local names
        // because the parser processes namespaces.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("item".equals(parser.getName())) {
                hrefs.put(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "href"));
                String properties = parser.getAttributeValue(null, "properties");
                // The item whose properties mention nav is taken as the EPUB 3 navigation page; a
                // later match replaces an earlier one.
                if (properties != null && properties.contains("nav")) {
                    navHref = parser.getAttributeValue(null, "href");
                }
            } else if ("spine".equals(parser.getName())) {
                ncxId = parser.getAttributeValue(null, "toc");
            } else if ("itemref".equals(parser.getName())) {
                spine.add(parser.getAttributeValue(null, "idref"));
            }
        }
        // Keys are canonical paths from resolve, so a title matches the chapter file even when the
        // TOC href and the manifest href differ by ./, .. or %-encoding.
        Map<String, String> tocTitles = new HashMap<String, String>();
        // NCX titles are read first, and both sources use putIfAbsent, so an NCX title wins over a
        // nav title for the same file.
        if (ncxId != null && hrefs.get(ncxId) != null) {
            readNcx(resolve(opf.getParentFile(), hrefs.get(ncxId)), tocTitles);
        }
        if (navHref != null) {
            File nav = resolve(opf.getParentFile(), navHref);
            // Every link on the nav page is taken, and each href is resolved from the nav page's
            // own folder, not the package folder.
            for (TagNode link : clean(BookUrlUtil.readBookText(nav.getPath())).getElementsByName("a", true)) {
                String href = link.getAttributeByName("href");
                if (href != null) {
                    tocTitles.putIfAbsent(resolve(nav.getParentFile(), href).getPath(), link.getText().toString().trim());
                }
            }
        }
        List<ChapterInfo> list = new ArrayList<ChapterInfo>();
        // Cleared so a repeated parse does not append to the old files and break the index match
        // with chapters.
        chapterFiles.clear();
        for (String idref : spine) {
            // A spine entry whose idref has no manifest item is dropped, so chapter indexes count
            // only the entries that resolve.
            if (hrefs.get(idref) == null) {
                continue;
            }
            File file = resolve(opf.getParentFile(), hrefs.get(idref));
            String title = tocTitles.get(file.getPath());
            // Only an untitled chapter's file is read during the parse. If that file is missing,
            // getText throws and the whole parse fails.
            if (title == null || title.length() == 0) {
                title = firstHeading(clean(getText(file)));
            }
            ChapterInfo chapter = new ChapterInfo();
            chapter.setBookID(book.getBookID());
            // The book title is the last fallback, so no chapter is left untitled. For example,
            // three files with no TOC entry and no heading give three chapters all named after the
            // book.
            chapter.setTitle(title == null || title.length() == 0 ? book.getBookTitle() : title);
            list.add(chapter);
            chapterFiles.add(file);
        }
        this.chapters = list;
    }

    /** Each navPoint's label, by the file its content points at (the first label of a file is kept). */
    private void readNcx(File ncx, Map<String, String> tocTitles) throws Exception {
        // A flat scan: the last text element seen becomes the label of the next content element. A
        // content element that comes before any text is skipped.
        XmlPullParser parser = open(ncx);
        String label = null;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if ("text".equals(parser.getName())) {
                label = parser.nextText().trim();
            } else if ("content".equals(parser.getName()) && label != null) {
                // resolve drops the #fragment, so several navPoints into one file share one key.
                tocTitles.putIfAbsent(resolve(ncx.getParentFile(), parser.getAttributeValue(null, "src")).getPath(), label);
            }
        }
    }

    @Override
    public String getChapterText(int chapterIndex) throws Exception {
        // The index must fall within the chapters of the last parseChapters. The file is read
        // again on every call.
        return getText(chapterFiles.get(chapterIndex));
    }

    /** The paragraphs of the chapter's body as text items (long ones cut at MAX_CHUNK_LENGTH), its images as image items; never empty. */
    @Override
    public ArrayList<ContentItem> buildShowableList(String chapterContent, int chapterIndex) throws Exception {
        // chapterIndex is used only to pick the folder that image paths are resolved from.
        // chapterContent is expected to be that same chapter's text.
        TagNode root = clean(chapterContent);
        // Only body is walked when it exists, so text in head does not become a paragraph.
        TagNode body = root.findElementByName("body", true);
        ArrayList<ContentItem> result = new ArrayList<ContentItem>();
        StringBuilder paragraph = new StringBuilder();
        addNode(body == null ? root : body, chapterFiles.get(chapterIndex).getParentFile(), paragraph, result);
        // Flushes text that no block end closed, such as trailing text directly under body.
        addParagraph(paragraph, result);
        if (result.isEmpty()) {
            appendLine(result, "（本章无内容）", 0);
        }
        return result;
    }

    /**
     * Depth-first walk that adds text to the shared buffer and emits items in document order. Each
     * image flushes the buffer first, so <p>a<img src="x.png"/>b</p> yields paragraph "a", then
     * image x.png, then paragraph "b".
     */
    private void addNode(TagNode node, File dir, StringBuilder paragraph, ArrayList<ContentItem> result) {
        String name = node.getName();
        if (name.equals("img") || name.endsWith("image")) {
            // An SVG image element holds its source in xlink:href rather than src.
            String src = node.getAttributeByName(name.equals("img") ? "src" : "xlink:href");
            if (src != null) {
                addParagraph(paragraph, result);
                result.add(new ImageItem(resolve(dir, src).getPath()));
            }
            // An image without a source is dropped, together with anything nested inside it.
            return;
        }
        if (name.equals("script") || name.equals("style")) {
            return;
        }
        for (BaseToken child : node.getAllChildren()) {
            if (child instanceof ContentNode) {
                paragraph.append(((ContentNode) child).getContent());
            } else if (child instanceof TagNode) {
                addNode((TagNode) child, dir, paragraph, result);
            }
        }
        // A block closes its paragraph only after its children are walked, so inline elements keep
        // adding to the same buffer. A br, which has no children, closes whatever text came before
        // it.
        if (BLOCKS.contains(name)) {
            addParagraph(paragraph, result);
        }
    }

    /** The text gathered so far as a paragraph (white space folded), then an empty paragraph to gather the next. */
    private void addParagraph(StringBuilder paragraph, ArrayList<ContentItem> result) {
        // Folding happens before the cut, so chunk sizes count the folded text. Text that is all
        // white space folds to empty, the loop adds nothing, and empty blocks leave no items.
        String text = paragraph.toString().replaceAll("\\s+", " ").trim();
        paragraph.setLength(0);
        // With a limit L, a text of 2.5 L chars gives items of L, L and L/2 chars.
        for (int start = 0; start < text.length(); start += MAX_CHUNK_LENGTH) {
            appendParagraph(result, text.substring(start, Math.min(text.length(), start + MAX_CHUNK_LENGTH)));
        }
    }

    /**
     * Checks all elements in document order, so the first non-blank h1 to h6 wins whatever its
     * level. A null result lets the caller fall back to the book title.
     */
    private static String firstHeading(TagNode root) {
        for (TagNode node : root.getAllElementsList(true)) {
            if (node.getName().matches("h[1-6]") && node.getText().toString().trim().length() > 0) {
                return node.getText().toString().trim();
            }
        }
        return null;
    }

    /**
     * A null from readBookText means the file cannot be read. Throwing here stops both a parse and
     * a chapter load.
     */
    private static String getText(File file) throws Exception {
        String text = BookUrlUtil.readBookText(file.getPath());
        if (text == null) {
            throw new Exception("书籍文件不存在:" + file.getPath());
        }
        return text;
    }

    /**
     * Entities are decoded, so text and titles show &amp; as &. A null input is parsed as an empty
     * document.
     */
    private static TagNode clean(String html) {
        HtmlCleaner cleaner = new HtmlCleaner();
        cleaner.getProperties().setDeserializeEntities(true);
        return cleaner.clean(html == null ? "" : html);
    }

    /** The file that href (relative, URL-encoded, perhaps with a #fragment) names from the folder dir. */
    private static File resolve(File dir, String href) {
        // Cuts the fragment, then percent-decodes, then canonicalizes. For example, dir /b/OEBPS
        // with href "../Text/ch%201.xhtml#s2" gives /b/Text/ch 1.xhtml.
        int hash = href.indexOf('#');
        try {
            return new File(dir, Uri.decode(hash < 0 ? href : href.substring(0, hash))).getCanonicalFile();
        } catch (IOException e) {
            // When canonicalizing fails, the href is used as given, undecoded and with any
            // fragment, so that path may match no TOC key.
            return new File(dir, href).getAbsoluteFile();
        }
    }

    /** A namespace-aware parser over the XML file; a missing file is a broken book. */
    private static XmlPullParser open(File file) throws Exception {
        if (!file.isFile()) {
            throw new Exception("书籍文件已损坏:没有找到" + file.getName());
        }
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces on, getName returns local names, so a prefixed tag such as opf:item
        // still matches "item".
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // The whole file is read into a string and then parsed from memory.
        parser.setInput(new StringReader(getText(file)));
        return parser;
    }
}
