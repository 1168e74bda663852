/*
 * Splits a book's chapters into pages and draws each page onto a bitmap the size of the screen. A
 * position is a showable item index plus a char offset inside that item's text. getNextPageInfo,
 * getPrevPageInfo and getCurrentPageInfo move that position and pass it to buildPageInfo.
 * buildPageInfo makes sure the chapter is parsed into pageCache, wraps lines until the screen
 * height is used, and saves the new start and end pairs. It then draws the title, text, images and
 * highlights. loadingKeys, loadLock and highlightRecords are static and shared by every instance;
 * neighbour chapters are parsed on background threads after each layout.
 */
package com.pelverix.core.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadErrorHandler;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderPaintUtil;
import com.pelverix.core.ReaderStyle;
import theme.ThemeManager;
import com.pelverix.core.wdiget.SimpleReaderView;
import com.pelverix.exception.NotCanAutoDownloadException;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.FontStyle;
import com.pelverix.model.FontTheme;
import com.pelverix.model.HighXYPosition;
import com.pelverix.model.PageInfoPositionRecord;
import com.pelverix.model.StatisticsEvent;
import com.pelverix.service.SettingService;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.BookHelper;
import com.pelverix.util.ChapterPageCache;
import com.pelverix.util.StatisticsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import common.BookUrlUtil;

/**
 * Base provider that keeps the paging position and handles uncaught failures of its own
 * ChapterLoadThreads. The start pair (startShowableIndex, startIndexOfShowable) is the first char
 * on the current page. The end pair is the first char that did not fit, which is where the
 * following page begins. getChapterText and buildShowableList supply each chapter's list of
 * showable items.
 */
public abstract class BasePageProvider implements PageProvider, Thread.UncaughtExceptionHandler {


    /**
     * Appears only in log lines; it marks the start of each item in the layout and drawing loops.
     */
    private static final String START_MARKER = "========START================";
    private static final String END_MARKER = "========END================";

    /**
     * Two full-width spaces. appendParagraph and appendLine put this in front of body text after
     * removing every SINGLE_INDENT from it.
     */
    public static final String INDENT = "　　";

    public static final String PARAGRAPH_INDENT = "　　";

    /**
     * A single full-width space. appendParagraph and appendLine remove every one of these, and
     * line type 2 text has them removed before it is drawn.
     */
    public static final String SINGLE_INDENT = "　";


    /**
     * Besides tagging log lines, this string is the monitor that buildPageInfo synchronizes on, so
     * builds on one provider do not interleave their position updates.
     */
    protected final String logTag = this.getClass().getSimpleName();

    public static final boolean DEBUG_ENABLED = false;

    protected final Book book;

    private static final int DEFAULT_INDEX = 0;
    /**
     * Static set of chapter numbers, as decimal strings, whose load is in progress. The values are
     * empty strings. Every provider instance shares it, and it is only read or changed while
     * loadLock is held.
     */
    private static ConcurrentHashMap<String, String> loadingKeys = new ConcurrentHashMap<String, String>();
    /**
     * Guards every check-and-put and every removal on loadingKeys. A synchronous load in
     * ensureChapterLoaded holds it for the whole parse.
     */
    private static Object loadLock = new Object();

    /**
     * Supplies font size, line spacing, paddings, theme key and simplified mode to layout and
     * drawing; setStyle replaces it.
     */
    private ReaderStyle readerStyle = null;

    /**
     * Holds the chapter index and the saved start of the current page. buildPageInfo writes the
     * start pair back into it after each layout, and getPageInfoForRecord changes its chapter.
     */
    protected volatile ReadRecord readRecord = null;

    /**
     * Its size bounds every chapter clamp. isLastPage, isLastChapter and ensureChapterLoaded read
     * it without a null check, so it must be set before paging starts.
     */
    protected volatile List<ChapterInfo> chapters = null;
    private volatile Context context = null;

    /**
     * Body text paint. getPaint creates it lazily, setStyle rebuilds it, and each layout sets its
     * colour again for day or night mode.
     */
    private Paint textPaint = null;

    /**
     * Parsed showable items (paragraphs, titles, images) keyed by chapter index. Capacity 3
     * matches the current chapter plus the two neighbours that buildPageInfo preloads. It holds
     * items, not wrapped lines, so a style change only needs a new layout.
     */
    protected volatile ChapterPageCache<ArrayList<ContentItem>> pageCache = new ChapterPageCache<ArrayList<ContentItem>>(3);

    /**
     * Start pair of the page last laid out. A PREVIOUS layout computes it; NEXT and CURRENT
     * layouts take it as their input.
     */
    private int startShowableIndex = 0;
    private int startIndexOfShowable = 0;

    /**
     * End pair. A NEXT or CURRENT layout sets it to the first char that did not fit. An unfilled
     * page sets it to (item count, length of last item), which getNextPageInfo reads as end of
     * chapter.
     */
    private int endShowableIndex = 0;
    private int endIndexOfShowable = 0;

    /**
     * Extra pixels added to the content row spacing for the font label that
     * FontStyle.getFontStyleLable returns; labels not in the map add nothing.
     */
    Map<String, Integer> fontStyleOffsets = null;

    /**
     * Becomes true once syncRecordPosition has copied the start pair from readRecord. release sets
     * it back to false, so the next page request reads readRecord again.
     */
    private boolean initialized = false;

    /**
     * Set when a backward layout stopped on an image that did not fit. While it is true,
     * getPrevPageInfo stays in the current chapter even at start (0,0).
     */
    private boolean lastPageOverflowed = false;

    /**
     * Pixels per dip, computed from dip2px(1). It stays 0 until the constructor or buildPageInfo
     * fills it.
     */
    private int dipPx = 0;

    /**
     * Measures and loads EPUB images. While it is null, EPUB images measure 0 high: forward layout
     * skips them, backward layout adds them with no height, and drawing leaves them out.
     */
    protected BookHelper bookHelper = null;

    /**
     * Clone of the position record from the most recent layout or restoreRecord.
     * getPageInfoForRecord clones it to restore the position afterwards.
     */
    private PageInfoPositionRecord lastRecord = null;

    /**
     * Colour ints passed to Paint.setColor and Canvas.drawColor. The day link, day note and day
     * mark values are equal, so in day mode every highlight line is drawn in one colour.
     */
    private final int LINK_COLOR_DAY = -11363329;
    /**
     * 阅读笔记颜色
     */
    private final int NOTE_COLOR_DAY = -11363329;
    /**
     * 灰色文字
     */
    private final int GRAY_TEXT_COLOR = -8421505;
    /**
     * 背景颜色：晚上
     */
    private final int BG_COLOR_NIGHT = -15132391;
    /**
     * 标题颜色:白天
     */
    private final int HEADER_COLOR_DAY = -8361899;
    /**
     * 标题颜色:晚上
     */
    private final int HEADER_COLOR_NIGHT = -10198173;

    /**
     * Colour of the 13.3dip header paint that draws the top title row, not the body text.
     */
    private final int BODY_COLOR_DAY = -5987425;

    private final int BODY_COLOR_NIGHT = -13948117;

    /**
     * MARK_COLOR_NIGHT colours all night highlights and the night getBoldPaint and getPlainPaint.
     * Day highlights use NOTE_COLOR_DAY or LINK_COLOR_DAY instead.
     */
    private final int MARK_COLOR_DAY = -11363329;

    private final int MARK_COLOR_NIGHT = -14005644;

    /**
     * 累计的阅读时长(毫秒)
     */
    private AtomicLong readDuration = new AtomicLong(0L);
    /**
     * 上次有效阅读的时间戳(毫秒)
     */
    private long lastReadTimestamp = 0L;

    private AtomicLong sessionCounter = new AtomicLong(0L);

    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public Book getBook() {
        return book;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns 0 until chapters is set.
     */
    public int getChapterCount() {
        return chapters != null ? chapters.size() : 0;
    }

    public Paint getTextPaint() {
        return textPaint;
    }


    /**
     * release() runs first, on the state the field initializers set up: it empties pageCache,
     * calls onLayoutChanged, and zeroes the read timestamp and duration. The assignments after it
     * then install the caller's context, style, record and book.
     */
    public BasePageProvider(Context context, ReaderStyle style, ReadRecord record, Book book) {

        this.release();
        this.context = context;
        this.readerStyle = style;
        this.readRecord = record;
        this.book = book;
        // Computed once here; buildPageInfo repeats the check in case it is still 0.
        if (this.dipPx == 0) {
            this.dipPx = ScreenUtil.dip2px(SupperApplication.getInstance(), 1);
        }

        // Font label offsets in whole dips, e.g. with dipPx 3 the 2*dipPx entries add 6px to each
        // content row gap. The last label maps to 0.
        fontStyleOffsets = new HashMap<String, Integer>();
        fontStyleOffsets.put("方正宋刻本秀楷体", 2 * dipPx);
        fontStyleOffsets.put("方正萤雪体", 2 * dipPx);
        fontStyleOffsets.put("方正龙爪体", 1 * dipPx);
        fontStyleOffsets.put("方正喵呜体", 3 * dipPx);
        fontStyleOffsets.put("方正书宋体", 3 * dipPx);
        fontStyleOffsets.put("方正仿宋体", 3 * dipPx);
        fontStyleOffsets.put("方正楷体", 4 * dipPx);
        fontStyleOffsets.put("方正黑体", 3 * dipPx);
        fontStyleOffsets.put("默认", 0);
    }


    /**
     * Switches to a new record: the end pair is cleared and the start pair copied from the record.
     * initialized is left alone, so if syncRecordPosition has not run yet it copies the same
     * values again. record must not be null.
     */
    public void updateRecord(ReadRecord record) {

        this.resetPosition();

        this.readRecord = record;
        this.startShowableIndex = this.readRecord.getStartShowableIndex();
        this.startIndexOfShowable = this.readRecord.getStartIndexOfShowable();
    }

    private void resetPosition() {
        this.startShowableIndex = 0;
        this.startIndexOfShowable = 0;
        this.endShowableIndex = 0;
        this.endIndexOfShowable = 0;
    }


    /**
     * Debug dump: the start comes from readRecord, the end from the fields, and each cached
     * chapter's item count (0 for a null list).
     */
    public void logState() {

        LogUtil.i(logTag, "rr.chapterIndex=" + readRecord.getChapterIndex());
        LogUtil.i(logTag, "startShowableIndex=" + readRecord.getStartShowableIndex() + ",startIndexOfShowable=" + readRecord.getStartIndexOfShowable());

        LogUtil.i(logTag, "endShowableIndex=" + endShowableIndex + ",endIndexOfShowable=" + endIndexOfShowable);

        LinkedHashMap<String, ArrayList<ContentItem>> tmpContent = this.pageCache.getAll();
        int tmpSize = 0;

        for (String key : tmpContent.keySet()) {

            ArrayList<ContentItem> tmpArr = tmpContent.get(key);

            tmpSize = tmpArr == null ? 0 : tmpArr.size();

            LogUtil.i(logTag, "key=" + key + ",size=" + tmpSize);

        }
    }


    /**
     * Returns null on the last page of the last chapter. Otherwise it lays out, as NEXT, the page
     * that starts at the current end pair, crossing into the next chapter when the end pair is at
     * chapter end.
     */
    @Override
    public PageInfo getNextPageInfo() throws Exception {

        // On the first request only, this copies the saved start from readRecord into the fields.
        syncRecordPosition();

        PageInfo rsPi = null;

        // isLastPage is false while the current chapter is not cached, so the request goes on and
        // the load below runs.
        if (!isLastPage()) {

            int tmpCurrentChapter = readRecord.getChapterIndex();

            ArrayList<ContentItem> curShowable = pageCache.get(tmpCurrentChapter);

            // Missing or empty chapter: parse it on this thread. A parse failure propagates to the
            // caller.
            if (curShowable == null || curShowable.size() == 0) {
                this.ensureChapterLoaded(true, tmpCurrentChapter);
                curShowable = pageCache.get(tmpCurrentChapter);
            }

            int curShowableSize = curShowable.size();

            boolean moveToNextChapter = false;

            // End of chapter means the end pair has reached the last item and its last char.
            // Example: 40 items, last text length 12, end (40,12) gives 40 >= 39 and 12 >= 11, so
            // the next chapter is laid out.
            if (this.endShowableIndex >= curShowableSize - 1 && this.endIndexOfShowable >= getLastLineLength() - 1) {
                moveToNextChapter = true;
            }

            if (moveToNextChapter) {
                // isLastPage has already ruled out the last chapter, so this index is a real
                // chapter.
                tmpCurrentChapter++;
                ArrayList<ContentItem> tmpcurChapterArr = pageCache.get(tmpCurrentChapter);

                if (tmpcurChapterArr == null) {
                    this.ensureChapterLoaded(true, tmpCurrentChapter);
                    tmpcurChapterArr = pageCache.get(tmpCurrentChapter);
                }


                // The chapter changes first and resetPosition clears the end pair. The layout
                // below then starts at (0,0) of the new chapter.
                readRecord.setChapterIndex(tmpCurrentChapter);

                resetPosition();
            }


            // The end pair becomes the start of the new page; buildPageInfo stores it in the start
            // fields and computes a fresh end pair.
            rsPi = buildPageInfo(this.endShowableIndex, this.endIndexOfShowable, SimpleReaderView.PageIndex.NEXT);


            if (rsPi == null) {
                throw new Exception("getPageInfo pi is null by getNextPageInfo");
            }

            // Only forward paging adds reading time; going back or re-laying out the current page
            // does not.
            this.accumulateReadTime();

        }

        return rsPi;
    }

    /**
     * Returns null on the first page of the first chapter. Otherwise it lays out, as PREVIOUS, the
     * page that ends where the current page starts, moving to the end of the previous chapter when
     * the current page is its first.
     */
    @Override
    public PageInfo getPrevPageInfo() throws Exception {

        syncRecordPosition();

        PageInfo rsPageInfo = null;

        if (!isFirstPage()) {

            int tmpCurrentChapter = readRecord.getChapterIndex();

            int tmpPreChapter = tmpCurrentChapter - 1;

            ArrayList<ContentItem> curShowable = pageCache.get(tmpCurrentChapter);

            // The current chapter is parsed synchronously if missing, since the backward walk
            // reads its items.
            if (curShowable == null || curShowable.size() == 0) {
                this.ensureChapterLoaded(true, tmpCurrentChapter);
            }


            boolean moveToPreChapter = false;

            // Only an exact start (0,0) that did not come from an overflowing image moves back a
            // chapter. After such an overflow the start is (i,0) with i possibly 0, and the image
            // must still get its own page.
            if (!lastPageOverflowed && this.startShowableIndex == 0 && this.startIndexOfShowable == 0) {
                moveToPreChapter = true;
            }

            if (moveToPreChapter) {
                // isFirstPage ruled out chapter 0, so tmpPreChapter is at least 0; it is parsed on
                // this thread if absent.
                ArrayList<ContentItem> tmpPrecChapterArr = pageCache.get(tmpPreChapter);

                if (tmpPrecChapterArr == null) {
                    this.ensureChapterLoaded(true, tmpPreChapter);
                    tmpPrecChapterArr = pageCache.get(tmpPreChapter);
                }


                // The chapter index must change before getLastLineLength() runs, because that
                // method reads the chapter in readRecord. This makes the new start the end of the
                // previous chapter's last showable, so its last char is kept.
                readRecord.setChapterIndex(tmpPreChapter);

                // The previous chapter's end becomes the exclusive end of the new page. Example:
                // 30 items with a last text of 8 chars give end (29,8).
                this.startShowableIndex = tmpPrecChapterArr.size() - 1;
                this.startIndexOfShowable = getLastLineLength();

            }


            // In PREVIOUS mode buildPageInfo takes this pair as the page's end, walks backward,
            // and stores the start it reaches.
            rsPageInfo = buildPageInfo(this.startShowableIndex, this.startIndexOfShowable, SimpleReaderView.PageIndex.PREVIOUS);


            if (rsPageInfo == null) {
                throw new Exception("getPageInfo pi is null by getPrePageInfo");
            }

        }

        return rsPageInfo;
    }

    /**
     * Runs once per initialized cycle, so later calls keep the position that paging has moved, not
     * the one saved in readRecord.
     */
    private void syncRecordPosition() {
        if (!initialized) {
            this.startShowableIndex = readRecord.getStartShowableIndex();
            this.startIndexOfShowable = readRecord.getStartIndexOfShowable();
            initialized = true;
        }
    }

    /**
     * Lays out again, as CURRENT, the page at readRecord's saved start in its chapter. The end
     * pair is computed again for the current style and screen.
     */
    @Override
    public PageInfo getCurrentPageInfo() throws Exception {

        syncRecordPosition();

        PageInfo rsPageInfo = null;

        rsPageInfo = buildPageInfo(readRecord.getStartShowableIndex(), readRecord.getStartIndexOfShowable(), SimpleReaderView.PageIndex.CURRENT);

        if (rsPageInfo == null) {
            throw new Exception("getPageInfo pi is null by getCurPageInfo");
        }

        return rsPageInfo;
    }

    /**
     * Builds the page for record's chapter and start. readRecord's chapter is changed on the way
     * and is put back only when keepPosition is true.
     */
    public PageInfo getPageInfoForRecord(ReadRecord record, boolean keepPosition) throws Exception {
        // The fields are synced first so that a later plain paging call does not overwrite them
        // with readRecord's start.
        syncRecordPosition();

        PageInfoPositionRecord savedRecord = null;

        // With keepPosition the current position is saved and restored, so laying out another record
        // does not move the reader. This needs a previous layout, because getLastRecord() is
        // cloned.
        if (keepPosition) {
            savedRecord = this.getLastRecord().clone();
        }

        // The start pair is read before readRecord is touched; record may be readRecord itself.
        int tmpStartShowableIndex = record.getStartShowableIndex();
        int tmpStartIndexOfShowable = record.getStartIndexOfShowable();

        // readRecord moves to the target chapter, and buildPageInfo also writes the target start
        // into it. Without keepPosition the reader stays at the new position.
        this.readRecord.setChapterIndex(record.getChapterIndex());

        PageInfo rsPageInfo = buildPageInfo(tmpStartShowableIndex, tmpStartIndexOfShowable, SimpleReaderView.PageIndex.CURRENT);

        // restoreRecord puts the saved chapter, start and end back into the fields and readRecord,
        // and a clone of the saved record back into lastRecord.
        if (keepPosition && savedRecord != null) {
            this.restoreRecord(savedRecord);
        }

        return rsPageInfo;

    }

    @Override
    public Paint getPaint() {

        // Built from the style and context only on first use; setStyle replaces it directly.
        if (this.textPaint == null) {
            this.textPaint = ReaderPaintUtil.createPaint(readerStyle, context);
        }

        return this.textPaint;
    }

    @Override
    public void setStyle(ReaderStyle style) {
        // A null style is ignored. Otherwise the paint is rebuilt so the new size and typeface
        // apply to the next layout, and subclasses get onLayoutChanged.
        if (style != null) {
            this.readerStyle = style;
            this.textPaint = ReaderPaintUtil.createPaint(this.readerStyle, context);
            onLayoutChanged();
        }
    }

    @Override
    public boolean isFirstPage() {
        // Checks the start fields, not readRecord, so it reflects the page last laid out.
        return readRecord.getChapterIndex() == 0 && startShowableIndex == 0 && startIndexOfShowable == 0;
    }

    @Override
    public boolean isLastPage() {

        boolean rs = false;

        // chapters must be set. The result is false while the current chapter is not in pageCache.
        int tmpCt = this.chapters.size();

        int tmpCurrentChapter = readRecord.getChapterIndex();

        ArrayList<ContentItem> tmpCurrentChapterArr = pageCache.get(tmpCurrentChapter);

        if (tmpCurrentChapterArr != null) {

            int tmpCurrentChapterArrSize = tmpCurrentChapterArr.size();

            // The pre-decrements compare against count-1 and size-1 on local copies only. Example:
            // 5 chapters, chapter 4, 20 items, end (20,L) with L the last text length: 4 >= 4, 20
            // >= 19, L >= L-1, so true.
            rs = tmpCurrentChapter >= --tmpCt && this.endShowableIndex >= --tmpCurrentChapterArrSize && this.endIndexOfShowable >= getLastLineLength() - 1;
        }

        return rs;
    }


    @Override
    public boolean isFirstChapter() {
        return this.readRecord.getChapterIndex() == 0;
    }

    @Override
    public boolean isLastChapter() {
        // Also true for any index past the end of the list.
        return this.readRecord.getChapterIndex() >= this.chapters.size() - 1;
    }

    @Override
    public ReadRecord getReadRecord() {
        return this.readRecord;
    }


    @Override
    public void release() {
        // initialized is cleared so that the next page request reads the start from readRecord
        // again. The start and end fields and the paint are kept.
        initialized = false;
        pageCache.clear();
        onLayoutChanged();
        this.resetReadStart();
        this.readDuration.set(0L);
    }

    /**
     * Hook for subclasses; release and setStyle call it after they change the layout state.
     */
    public void onLayoutChanged() {
    }

    public ReaderStyle getReaderStyle() {
        return readerStyle;
    }

    public List<ChapterInfo> getChapters() {
        return chapters;
    }


    /**
     * 确保指定章节已加载至缓存中。
     *
     * @param loadNow 为 true 时在当前线程加载，否则在后台线程加载
     * @param chapter 章节索引
     * @throws Exception
     */
    protected final void ensureChapterLoaded(boolean loadNow, int chapter) throws Exception {

        // Loads one chapter into pageCache; the index is first clamped to 0..chapters.size()-1, so
        // -1 loads chapter 0 and size loads the last chapter. loadingKeys and loadLock are static
        // and keyed only by chapter number, so every provider instance shares them. When the key
        // is already present, another load of that chapter is in flight: a background request
        // then returns at once, and a loadNow request loads the chapter here as well, so the
        // caller finds it in pageCache. With loadNow the key is removed in finally even when
        // parseChapter throws, and the exception reaches the caller. Otherwise ChapterLoadThread
        // removes the key when it ends.
        synchronized (loadLock) {
            if (chapter <= 0) {
                chapter = 0;
            }
            if (chapter >= this.chapters.size()) {
                chapter = this.chapters.size() - 1;
            }
            // Key format must match the removal in ChapterLoadThread and the finally block below.
            String keyStr = "" + chapter;

            boolean exist = loadingKeys.containsKey(keyStr);

            if (!exist || loadNow) {

                loadingKeys.put(keyStr, "");
                if (loadNow) {

                    try {
                        // The parse runs while loadLock is held. Other loads, and loader threads
                        // removing their keys, wait until it ends.
                        ArrayList<ContentItem> value = parseChapter(chapter);
                        if (value != null) {
                            // A null result is not stored, so the chapter stays uncached and a
                            // later call tries again.
                            pageCache.put(chapter, value);
                        }
                    } finally {
                        loadingKeys.remove(keyStr);
                    }
                } else {
                    // Failures of the thread reach uncaughtException on this provider.
                    Thread task = new ChapterLoadThread(chapter);
                    task.setUncaughtExceptionHandler(this);
                    task.start();
                }
            }
        }

    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        if (this.book.getBookType() == Book.BookType.ONLINE && thread instanceof ChapterLoadThread) {
            ReadErrorHandler errorHandler = BookReadingActivityNew.getReadErrorHandler();
            if (errorHandler != null) {

                if (ex instanceof NotCanAutoDownloadException) {
                    if (((NotCanAutoDownloadException) ex).getChapterIndex() == this.getReadRecord().getChapterIndex()) {
                        errorHandler.onReadError(ex);
                    }
                } else {
                    errorHandler.onReadError(ex);
                }
            }
        }
    }

    /**
     * Background chapter loader: it loads chapterIndex into pageCache.
     */
    public class ChapterLoadThread extends Thread {


        private int chapterIndex;

        public ChapterLoadThread(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        @Override
        public void run() {
            try {

                ArrayList<ContentItem> value = parseChapter(chapterIndex);
                if (value != null) {
                    pageCache.put(chapterIndex, value);
                }


            } catch (Exception e) {

                if (e instanceof NotCanAutoDownloadException) {
                    throw (NotCanAutoDownloadException) e;
                } else {
                    throw new RuntimeException(e);
                }
            } finally {

                // The key is removed even on failure, so a later request can retry the chapter. It
                // waits for loadLock while a synchronous load is parsing.
                synchronized (loadLock) {
                    loadingKeys.remove("" + chapterIndex);
                }
            }

        }
    }


    /**
     * Negative indexes give null, and indexes at or past the end are clamped to the last chapter.
     * The text from getChapterText goes to buildShowableList, and its result is cached under
     * chapterIndex.
     */
    private final ArrayList<ContentItem> parseChapter(int chapterIndex) throws Exception {
        if (chapterIndex < 0) {
            return null;
        }
        int tmpChapterIndex = chapterIndex;
        if (chapterIndex >= this.chapters.size()) {
            tmpChapterIndex = this.chapters.size() - 1;
        }

        String chapterText = getChapterText(tmpChapterIndex);

        return this.buildShowableList(chapterText, tmpChapterIndex);
    }


    private final String getLastLineText() {


        int tmpCurrentChapter = readRecord.getChapterIndex();

        ArrayList<ContentItem> curShowable = pageCache.get(tmpCurrentChapter);
        int curShowableSize = curShowable.size();

        if (curShowableSize == 0) {
            throw new RuntimeException("curShowableSize is zero");
        }

        ContentItem currentCi = curShowable.get(curShowableSize - 1);

        return currentCi.getText();
    }

    private final int getLastLineLength() {

        return getLastLineText().length();
    }

    private final int countTextLength(List<ContentItem> arr) {
        // Total chars over the items, e.g. lines of 3 and 5 chars give 8; buildPageInfo uses it to
        // find where a page starts inside a paragraph.
        int rs = 0;

        for (ContentItem it : arr) {

            rs += it.getText().length();
        }

        return rs;
    }


    /**
     * Wraps all of s to textWidth with textPaint, using the same break rules as the layout loops
     * in buildPageInfo. Each line's start and end are char offsets inside s. Example: lines of 10
     * and 8 chars get [0,10) and [10,18).
     */
    private List<ContentItem> splitTextIntoLines(String s, int textWidth, int showableIndex) {
        List<ContentItem> rs = new ArrayList<ContentItem>();
        float measureWidth[] = new float[]{1.0f};
        int startIndex = 0;
        int endIndex;
        int wordCount = 0;
        int sumStartIndex = 0;
        // measureWidth starts above zero so the first pass runs. The loop ends when breakText
        // measures zero width or the text runs out.
        while (measureWidth[0] > 0 && startIndex < s.length()) {
            // 从startIndex位置开始，到该段的结尾，截取的字节总宽度必须小于整页能够分割的文字的宽度
            int breakCount = textPaint.breakText(s, startIndex, s.length(), true, textWidth, measureWidth);

            // Not even one char fits the width, so no more lines can be made.
            if (breakCount <= 0) break;

            wordCount = breakCount;
            endIndex = startIndex + wordCount;
            int tmpEndIndex = endIndex;
            if (tmpEndIndex < s.length()) {
                // The char right after the break decides the adjustment. If it is one of the
                // listed punctuation marks, one char moves down with it, so the next line does not
                // begin with that mark. Example: breakCount 10 with "，" at offset 10 gives a
                // 9-char line.
                String lastW = s.substring(endIndex, endIndex + 1);
                if (lastW != null) {
                    if (lastW.equals("，")
                            || lastW.equals("。")
                            || lastW.equals("；")
                            || lastW.equals("、")
                            || lastW.equals("！")
                            || lastW.equals("？")
                            || lastW.equals("”")
                            || lastW.equals(".")
                            || lastW.equals(",")
                            ) {
                        wordCount--;
                    }

                }

                if (lastW != null && lastW.toCharArray().length == 1) {
                    char ch = lastW.toCharArray()[0];
                    // When the char after the break passes BookUrlUtil.isWordChar, the loop walks
                    // back over up to 20 preceding chars that also pass it, so that run moves
                    // whole to the next line.
                    if (BookUrlUtil.isWordChar(ch)) {

                        int c = 0;
                        int maxC = 20;
                        while (c < maxC) {
                            if (wordCount <= 0) break;
                            c++;
                            lastW = s.substring(tmpEndIndex - 1, tmpEndIndex);
                            if (lastW.toCharArray().length == 1 && BookUrlUtil.isWordChar(lastW.toCharArray()[0])) {
                                wordCount--;
                                tmpEndIndex--;
                            } else {
                                break;
                            }
                        }

                    }
                }

                endIndex = tmpEndIndex;
            }

            // If the walk-back used up the whole line, the full breakCount is kept so each pass
            // still advances.
            if (wordCount <= 0 && breakCount != 0) {
                wordCount = breakCount;
            }
            sumStartIndex += wordCount;
            String mStr = s.substring(startIndex, startIndex + wordCount);
            TextItem item = new TextItem(mStr);
            // The chapter index comes from readRecord, not from a parameter.
            item.setChapterIndex(this.getReadRecord().getChapterIndex());
            item.setShowableIndex(showableIndex);
            item.setStartIndex(sumStartIndex - wordCount);
            item.setEndIndex(sumStartIndex);
            rs.add(item);
            startIndex += wordCount;
        }

        return rs;
    }


    /**
     * Lays out one page of readRecord's chapter from the given pair and then draws it. PREVIOUS
     * walks items backward from the pair as an exclusive end. CURRENT and NEXT walk forward from
     * it as the start. Either way the start and end fields, readRecord's start, lastRecord and the
     * returned PageInfo end up at the same position.
     */
    private PageInfo buildPageInfo(int startShowableIndex, int startIndexOfShowable, SimpleReaderView.PageIndex mPageIndex) throws Exception {

        synchronized (logTag) {
            long startTime = System.currentTimeMillis();

            if (dipPx == 0) {
                dipPx = ScreenUtil.dip2px(SupperApplication.getInstance(), 1);
            }

            int currentChapter = readRecord.getChapterIndex();


            // The chapter must be cached before getCurrentLines is read; this load is synchronous.
            if (!pageCache.contains(currentChapter)) {
                this.ensureChapterLoaded(true, currentChapter);
            }


            // Only the fixed side of the page is stored here; the layout below computes the other
            // side.
            if (mPageIndex == SimpleReaderView.PageIndex.PREVIOUS) {
                this.endShowableIndex = startShowableIndex;
                this.endIndexOfShowable = startIndexOfShowable;
            } else {
                this.startShowableIndex = startShowableIndex;
                this.startIndexOfShowable = startIndexOfShowable;
            }

            textPaint = getPaint();
            // In night mode the text is a fixed grey. In day mode the colour comes from the
            // theme's font theme and is left unchanged if the theme lookup is null.
            if (ReaderStyle.isNightMode()) {
                textPaint.setColor(GRAY_TEXT_COLOR);
            } else {
                FontTheme fontTheme = ThemeManager.getFontTheme(readerStyle.getThemeKey());
                if (fontTheme != null) {
                    int textColor = fontTheme.getTextColor();
                    textPaint.setColor(textColor);
                }
            }


            Paint.FontMetrics fontMetrics = ReaderPaintUtil.getFontMetrics(textPaint);

            // Paint for the top title row (text style 1), 13.3dip. The local boldPaint below
            // (25dip) draws chapter title lines inside the content (style 2); it is separate from
            // the field boldPaint that getBoldPaint returns.
            Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            headerPaint.setTextSize(13.3f * this.dipPx);
            headerPaint.setColor(ReaderStyle.isNightMode() ? BODY_COLOR_NIGHT : BODY_COLOR_DAY);
            headerPaint.setTypeface(textPaint.getTypeface());

            Paint boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boldPaint.setTextSize(25f * this.dipPx);
            boldPaint.setFakeBoldText(true);
            boldPaint.setColor(ReaderStyle.isNightMode() ? HEADER_COLOR_NIGHT : HEADER_COLOR_DAY);
            boldPaint.setTypeface(textPaint.getTypeface());

            Paint.FontMetrics headerFontMetrics = headerPaint.getFontMetrics();
            Paint.FontMetrics boldFontMetrics = boldPaint.getFontMetrics();


            // tmpActualHeight is bottom padding plus one line height. Layout and drawing stop once
            // the space left below the running Y is smaller than it.
            int headerRowHeight = (int) ReaderPaintUtil.getRowHeight(headerFontMetrics);
            int lineHeight = (int) ReaderPaintUtil.getLineHeight(fontMetrics);
            int lineDesc = (int) ReaderPaintUtil.getFontHeight(fontMetrics);
            int tmpRowStart = (int) ReaderPaintUtil.getBaseline(fontMetrics, 1);
            int tmpActualHeight = readerStyle.getPaddingBottom() + lineHeight;
            // Example: screen width 1080 with paddings 48 and 48 gives 984px of text width.
            int drawableWidth = SupperApplication.getScreenWidth()
                    - (readerStyle.getPaddingLeft() + readerStyle.getPaddingRight());
            // Baseline Y of the top title row: one header row below the top padding.
            int drawY = headerRowHeight + readerStyle.getPaddingTop();


            PageInfo pageInfo = new PageInfo();
            pageInfo.setRowStart(tmpRowStart);
            // The title baseline is measured with getBoldPaint (16dip), not the 25dip local paint.
            pageInfo.setTitleRowStart((int) ReaderPaintUtil.getBaseline(this.getBoldPaint().getFontMetrics(), 1));
            pageInfo.setLineDesc(lineDesc);
            pageInfo.setDrawableWidth(drawableWidth);
            pageInfo.setPaddingLeft(readerStyle.getPaddingLeft());
            pageInfo.setPaddingRight(readerStyle.getPaddingRight());


            int screenHeight = SupperApplication.getScreenHeight();


            final int firstRowHeight = Math.round(ReaderPaintUtil.getRowHeight(headerFontMetrics));
            final int contentTitleRowHeight = Math.round(ReaderPaintUtil.getRowHeight(boldFontMetrics));
            final int contentRowHeight = Math.round(ReaderPaintUtil.getRowHeight(fontMetrics));


            // Example with dipPx 3 and a bold descent of 7: 180 - (int)4.62 - 6 = 170px below the
            // last title line.
            int titlePaddingTop = 17 * dipPx;
            int contentTitlePaddingBottom = 60 * dipPx - (int) (0.66f * boldFontMetrics.descent) - 2 * dipPx;

            int topOffset = computeTopOffset(readerStyle.getFontSize());

            int paraIncr = computeSpacingAdjust(readerStyle.getLineSpacing());

            // Vertical step per body line. Example: lineDesc 50, descent 12, topOffset 6, paraIncr
            // 0 give 86px, and the font label offset is added below.
            int row_spacing_for_content = lineDesc + 42 - (int) fontMetrics.descent + topOffset + paraIncr;

            String fontStyle = FontStyle.getFontStyleLable(readerStyle);

            if (this.fontStyleOffsets.containsKey(fontStyle)) {
                row_spacing_for_content += this.fontStyleOffsets.get(fontStyle);
            }


            LogUtil.e(this.logTag, "row_spacing_for_content=" + row_spacing_for_content
                    + ",incr=" + topOffset
                    + ",fontSize=" + readerStyle.getFontSize()
                    + ",fontStyle=" + readerStyle.getFontStyle()
                    + ",textColor=" + Integer.toHexString(textPaint.getColor()));

            // Gap between wrapped lines of one chapter title, 10dip.
            int row_spacing_for_content_title = 10 * dipPx;

            // 段落之间的间距
            int bottomOffset = computeBottomOffset(readerStyle.getFontSize()) + 68;


            // 页面顶部的行（页眉、章节标题）
            List<ContentItem> firstLines = new ArrayList<ContentItem>();


            // Default top line is the chapter title in style 1. A line type 3 item found in the
            // chapter replaces it.
            TextItem firstItem = new TextItem(this.getCurrentChapterTitle());
            firstItem.setTextStyle(1);
            firstLines.add(firstItem);

            // tmpPageLineMaxIndex is the running Y used to decide when the page is full; it starts
            // below the top title row.
            float tmpPageLineMaxIndex = (float) drawY + lineDesc + titlePaddingTop;


            if (mPageIndex == SimpleReaderView.PageIndex.PREVIOUS) {


                // Items are met in reverse order. Each one's lines go in as a separate list, and
                // the lists are reversed into the page at the end.
                List<ArrayList<ContentItem>> mBufContent = new ArrayList<ArrayList<ContentItem>>();
                int showableIndex = startShowableIndex;

                outerloop:
                while (showableIndex >= 0) {


                    // Items come from pageCache for readRecord's chapter, which the load above
                    // ensured.
                    ContentItem ci = this.getCurrentLines().get(showableIndex);

                    // A line type 3 item is the chapter heading. It replaces the top line, resets
                    // the running Y, and wraps the chapter title from getCurrentChapterTitle into
                    // style 2 lines with the 25dip paint.
                    if (ci.getLineType() == 3) {
                        firstLines.clear();
                        TextItem mTextItem = (TextItem) this.getCurrentLines().get(showableIndex);
                        mTextItem.setTextStyle(1);
                        firstLines.add(mTextItem);
                        tmpPageLineMaxIndex = (float) drawY + contentTitleRowHeight + titlePaddingTop;
                        String currentChapterTitle = this.getCurrentChapterTitle();

                        int startVal = 0;
                        // When the heading is the fixed item of the page, only the title from the
                        // stored offset on is laid out, clamped to the title length. Its line
                        // offsets then start at that value.
                        if (showableIndex == startShowableIndex) {
                            if (startIndexOfShowable >= currentChapterTitle.length()) {
                                startVal = currentChapterTitle.length();
                            } else {
                                startVal = startIndexOfShowable;
                            }
                            currentChapterTitle = currentChapterTitle.substring(startVal);
                        }

                        float measureWidth[] = new float[]{1.0f};
                        int startIndex = 0;
                        int endIndex;
                        int wordCount = 0;
                        int sumStartIndex = startVal;

                        String titles = currentChapterTitle;
                        while (measureWidth[0] > 0 && startIndex < titles.length()) {
                            // 从startIndex位置开始，到该段的结尾，截取的字节总宽度必须小于整页能够分割的文字的宽度
                            int breakCount = boldPaint.breakText(titles, startIndex, titles.length(), true, drawableWidth, measureWidth);

                            if (breakCount <= 0) break;

                            wordCount = breakCount;
                            endIndex = startIndex + wordCount;
                            int tmpEndIndex = endIndex;
                            if (tmpEndIndex < titles.length()) {
                                String lastW = titles.substring(endIndex, endIndex + 1);
                                if (lastW != null) {
                                    if (lastW.equals("，")
                                            || lastW.equals("。")
                                            || lastW.equals("；")
                                            || lastW.equals("、")
                                            || lastW.equals("！")
                                            || lastW.equals("？")
                                            || lastW.equals("”")
                                            || lastW.equals(".")
                                            || lastW.equals(",")

                                            ) {
                                        wordCount--;
                                    }

                                }

                                if (lastW != null && lastW.toCharArray().length == 1) {
                                    char ch = lastW.toCharArray()[0];
                                    if (BookUrlUtil.isWordChar(ch)) {

                                        int c = 0;
                                        int maxC = 20;
                                        while (c < maxC) {
                                            if (wordCount <= 0) break;
                                            c++;
                                            lastW = titles.substring(tmpEndIndex - 1, tmpEndIndex);
                                            if (lastW.toCharArray().length == 1 && BookUrlUtil.isWordChar(lastW.toCharArray()[0])) {
                                                wordCount--;
                                                tmpEndIndex--;
                                            } else {
                                                break;
                                            }
                                        }

                                    }
                                }

                                endIndex = tmpEndIndex;
                            }

                            if (wordCount <= 0 && breakCount != 0) {
                                wordCount = breakCount;
                            }
                            sumStartIndex += wordCount;
                            String mStr = titles.substring(startIndex, startIndex + wordCount);
                            TextItem item = new TextItem(mStr);
                            item.setTextStyle(2);
                            item.setChapterIndex(this.getReadRecord().getChapterIndex());
                            item.setShowableIndex(showableIndex);
                            item.setStartIndex(sumStartIndex - wordCount);
                            item.setEndIndex(sumStartIndex);
                            firstLines.add(item);

                            startIndex += wordCount;

                            // A single-line title or its last line adds the large bottom gap; any
                            // other title line adds one title row plus the title line gap.
                            // Example: a two-line title adds row+10dip, then
                            // lineDesc+contentTitlePaddingBottom.
                            if (titles.equals(mStr)) {
                                tmpPageLineMaxIndex += lineDesc + contentTitlePaddingBottom;
                            } else if (startIndex >= titles.length() - 1) {
                                tmpPageLineMaxIndex += lineDesc + contentTitlePaddingBottom;
                            } else {
                                tmpPageLineMaxIndex += contentTitleRowHeight + row_spacing_for_content_title;
                            }


                        }


                        // Headings add no paragraph gap.
                        showableIndex--;
                        continue;
                    }

                    LogUtil.i(this.logTag, "#################" + END_MARKER);

                    ArrayList<ContentItem> currentPageContent = new ArrayList<ContentItem>();

                    ContentItem ci0 = this.getCurrentLines().get(showableIndex);

                    // Type 1 items are text; every other type is treated as an image.
                    if (ci0.getType() == 1) {
                        lastPageOverflowed = false;

                        // Offset 0 on the fixed item means none of its text lies before the page
                        // end, so it is skipped.
                        if (showableIndex == startShowableIndex && startIndexOfShowable <= 0) {
                            showableIndex--;
                            continue;
                        }

                        String text = ci0.getText();


                        int startVal = 0;
                        if (showableIndex == startShowableIndex) {
                            // Keeps the chars before startIndexOfShowable (the first char of the
                            // page after this one), clamped to the text length.
                            int endVal = startIndexOfShowable;
                            if (endVal >= text.length()) {
                                endVal = text.length();
                            }

                            text = text.substring(0, endVal);
                            startVal = text.length() - endVal;
                        }

                        float measureWidth[] = new float[]{1.0f};
                        int startIndex = 0;
                        int endIndex;
                        int wordCount = 0;
                        int sumStartIndex = startVal;


                        // The kept text is wrapped from its beginning, one line at a time, until
                        // the running Y passes the usable height.
                        while (measureWidth[0] > 0 && startIndex < text.length()) {


                            // The paint depends on the item's line type, so chapter-end and notice
                            // lines are measured at 16dip.
                            Paint ciPaint = this.getPaintForLine(ci0);


                            // 从startIndex位置开始，到该段的结尾，截取的字节总宽度必须小于整页能够分割的文字的宽度
                            int breakCount = ciPaint.breakText(text, startIndex, text.length(), true, drawableWidth, measureWidth);

                            if (breakCount <= 0) break;

                            wordCount = breakCount;
                            endIndex = startIndex + wordCount;

                            //去除特殊字符开始位置
                            int tmpEndIndex1 = endIndex;
                            if (tmpEndIndex1 < text.length()) {
                                String lastW = text.substring(endIndex, endIndex + 1);
                                if (lastW != null) {
                                    if (lastW.equals("，")
                                            || lastW.equals("。")
                                            || lastW.equals("；")
                                            || lastW.equals("、")
                                            || lastW.equals("！")
                                            || lastW.equals("？")
                                            || lastW.equals("”")
                                            || lastW.equals(".")
                                            || lastW.equals(",")
                                            ) {
                                        wordCount--;
                                    }

                                }

                                if (lastW != null && lastW.toCharArray().length == 1) {
                                    char ch = lastW.toCharArray()[0];
                                    if (BookUrlUtil.isWordChar(ch)) {

                                        int c = 0;
                                        int maxC = 20;
                                        while (c < maxC) {
                                            if (wordCount <= 0) break;
                                            c++;
                                            try {
                                                lastW = text.substring(tmpEndIndex1 - 1, tmpEndIndex1);
                                                if (lastW.toCharArray().length == 1 && BookUrlUtil.isWordChar(lastW.toCharArray()[0])) {
                                                    wordCount--;
                                                    tmpEndIndex1--;
                                                } else {
                                                    break;
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                break;
                                            }

                                        }

                                    }
                                }

                                endIndex = tmpEndIndex1;
                            }


                            //去除特殊字符结束位置

                            if (wordCount <= 0 && breakCount != 0) {
                                wordCount = breakCount;
                            }
                            sumStartIndex += wordCount;
                            String mStr = text.substring(startIndex, startIndex + wordCount);
                            TextItem item = new TextItem(mStr);
                            item.setChapterIndex(this.getReadRecord().getChapterIndex());
                            item.setShowableIndex(showableIndex);
                            item.setStartIndex(sumStartIndex - wordCount);
                            item.setEndIndex(sumStartIndex);
                            item.setLineType(ci0.getLineType());
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("book_id", this.book.getBookID());
                            map.put("book_title", this.book.getBookTitle());
                            map.put("book_cover_url", this.book.getGenericBookCoverURL());
                            map.put("chapter_id", this.getChapterId(currentChapter));
                            map.put("chapter_title", this.getChapterTitle(currentChapter));
                            item.setExtras(map);
                            currentPageContent.add(item);
                            // Each line moves the running Y down one body row.
                            tmpPageLineMaxIndex += row_spacing_for_content;


                            startIndex += wordCount;

                            if (screenHeight - tmpPageLineMaxIndex < tmpActualHeight) {

                                int tmpSize1 = currentPageContent.size();

                                // 重新按整段分行，只保留段落末尾能放进本页的几行
                                List<ContentItem> rowitems = splitTextIntoLines(text, drawableWidth, showableIndex);

                                currentPageContent.clear();

                                int tmpSize2 = rowitems.size();

                                tmpSize1 = tmpSize2 - tmpSize1;


                                for (int j = tmpSize1; rowitems.size() > 0 && j < rowitems.size(); j++) {
                                    if (j >= 0) {
                                        currentPageContent.add(rowitems.get(j));
                                    }
                                }


                                if (currentPageContent.size() > 0) {
                                    currentPageContent.remove(0);
                                }

                                this.startShowableIndex = showableIndex;

                                int length = this.countTextLength(currentPageContent);
                                // The page starts at the first kept char. Example: 120 chars of
                                // text with 60 kept gives offset 60.
                                this.startIndexOfShowable = (text.length() - length);
                                mBufContent.add(currentPageContent);
                                // Filled marks that layout stopped on overflow, so the fallback
                                // start (0,0) below is not applied.
                                pageInfo.setFilled(true);
                                break outerloop;
                            }


                        }

                    } else {
                        // An image that is the fixed item is skipped only when the offset is
                        // nonzero. At offset 0 it is laid out on this page.
                        if (showableIndex == startShowableIndex && this.startIndexOfShowable != 0) {
                            showableIndex--;
                            continue;
                        }

                        String text = ci0.getText();
                        ImageItem ii = new ImageItem(text);
                        float coverHeight = 0;


                        currentPageContent.add(ii);

                        // Image height comes from BookHelper.getImageSize for UMD and
                        // bookHelper.measureImage for EPUB; other book types measure 0. Heights
                        // taller than the free area are cut to it minus 10px, e.g. 1920 - 100 -
                        // 120 = 1700 gives at most 1690.
                        if (book.getBookType() == Book.BookType.UMD) {
                            coverHeight = BookHelper.getImageSize(text)[1];
                        } else if (book.getBookType() == Book.BookType.EPUB && bookHelper != null) {
                            coverHeight = bookHelper.measureImage(text)[1];
                        }
                        if (coverHeight > screenHeight - drawY - tmpActualHeight) {
                            coverHeight = screenHeight - drawY - tmpActualHeight - 10;
                        }
                        tmpPageLineMaxIndex += coverHeight;

                        // The image that did not fit is removed, and the next previous page starts
                        // with it. lastPageOverflowed keeps getPrevPageInfo from leaving the
                        // chapter when that image is at index 0.
                        if (screenHeight - tmpPageLineMaxIndex < tmpActualHeight) {
                            lastPageOverflowed = true;

                            currentPageContent.remove(currentPageContent.size() - 1);

                            this.startShowableIndex = showableIndex;
                            this.startIndexOfShowable = 0;
                            pageInfo.setFilled(true);
                            break;

                        } else {
                            lastPageOverflowed = false;
                        }

                    }

                    // Moves to the earlier item and adds the paragraph gap, as the drawing loop
                    // does between showable indexes.
                    showableIndex--;


                    mBufContent.add(currentPageContent);

                    tmpPageLineMaxIndex += bottomOffset;
                }

                // Lists were added last-item-first, so walking them backward restores reading
                // order.
                for (int j = mBufContent.size() - 1; j >= 0; j--) {
                    pageInfo.getContents().addAll(mBufContent.get(j));
                }
                this.logPageEdge(pageInfo.getContents(), "prev");
            } else {


                // Forward walk from the start item to the chapter's last item; an overflow breaks
                // out early.
                outerloop:
                for (int i = startShowableIndex; i < this.getCurrentLines().size(); i++) {

                    LogUtil.i(this.logTag, "#################" + START_MARKER);

                    ContentItem ci = this.getCurrentLines().get(i);

                    // Same heading handling as the backward walk; the continue skips the paragraph
                    // gap.
                    if (ci.getLineType() == 3) {
                        firstLines.clear();
                        TextItem mTextItem = (TextItem) ci;
                        mTextItem.setTextStyle(1);
                        firstLines.add(mTextItem);
                        tmpPageLineMaxIndex = (float) drawY + contentTitleRowHeight + titlePaddingTop;
                        String currentChapterTitle = this.getCurrentChapterTitle();

                        int startVal = 0;
                        if (i == startShowableIndex) {
                            if (startIndexOfShowable >= currentChapterTitle.length()) {
                                startVal = currentChapterTitle.length();
                            } else {
                                startVal = startIndexOfShowable;
                            }
                            currentChapterTitle = currentChapterTitle.substring(startVal);
                        }

                        float measureWidth[] = new float[]{1.0f};
                        int startIndex = 0;
                        int endIndex;
                        int wordCount = 0;
                        int sumStartIndex = startVal;

                        String titles = currentChapterTitle;
                        while (measureWidth[0] > 0 && startIndex < titles.length()) {
                            // 从startIndex位置开始，到该段的结尾，截取的字节总宽度必须小于整页能够分割的文字的宽度
                            int breakCount = boldPaint.breakText(titles, startIndex, titles.length(), true, drawableWidth, measureWidth);

                            if (breakCount <= 0) break;

                            wordCount = breakCount;
                            endIndex = startIndex + wordCount;
                            int tmpEndIndex = endIndex;
                            if (tmpEndIndex < titles.length()) {
                                String lastW = titles.substring(endIndex, endIndex + 1);
                                if (lastW != null) {
                                    if (lastW.equals("，")
                                            || lastW.equals("。")
                                            || lastW.equals("；")
                                            || lastW.equals("、")
                                            || lastW.equals("！")
                                            || lastW.equals("？")
                                            || lastW.equals("”")
                                            || lastW.equals(".")
                                            || lastW.equals(",")

                                            ) {
                                        wordCount--;
                                    }

                                }

                                if (lastW != null && lastW.toCharArray().length == 1) {
                                    char ch = lastW.toCharArray()[0];
                                    if (BookUrlUtil.isWordChar(ch)) {

                                        int c = 0;
                                        int maxC = 20;
                                        while (c < maxC) {
                                            if (wordCount <= 0) break;
                                            c++;
                                            lastW = titles.substring(tmpEndIndex - 1, tmpEndIndex);
                                            if (lastW.toCharArray().length == 1 && BookUrlUtil.isWordChar(lastW.toCharArray()[0])) {
                                                wordCount--;
                                                tmpEndIndex--;
                                            } else {
                                                break;
                                            }
                                        }

                                    }
                                }

                                endIndex = tmpEndIndex;
                            }

                            if (wordCount <= 0 && breakCount != 0) {
                                wordCount = breakCount;
                            }
                            sumStartIndex += wordCount;
                            String mStr = titles.substring(startIndex, startIndex + wordCount);
                            TextItem item = new TextItem(mStr);
                            item.setTextStyle(2);
                            item.setChapterIndex(this.getReadRecord().getChapterIndex());
                            item.setShowableIndex(i);
                            item.setStartIndex(sumStartIndex - wordCount);
                            item.setEndIndex(sumStartIndex);
                            firstLines.add(item);

                            startIndex += wordCount;

                            if (titles.equals(mStr)) {
                                tmpPageLineMaxIndex += lineDesc + contentTitlePaddingBottom;
                            } else if (startIndex >= titles.length() - 1) {
                                tmpPageLineMaxIndex += lineDesc + contentTitlePaddingBottom;
                            } else {
                                tmpPageLineMaxIndex += contentTitleRowHeight + row_spacing_for_content_title;
                            }


                        }


                        continue;
                    }


                    LogUtil.i(this.logTag, "#################" + END_MARKER);


                    if (ci.getType() == 1) {
                        String text = ci.getText();

                        int startVal = 0;
                        // On the start item only the text from the offset on is laid out, clamped
                        // to its length. Line offsets begin at startVal, so they stay relative to
                        // the full item text. Example: offset 30 on a 100-char item makes the
                        // first line start at 30.
                        if (i == startShowableIndex) {
                            if (startIndexOfShowable >= text.length()) {
                                startVal = text.length();
                            } else {
                                startVal = startIndexOfShowable;
                            }
                            text = text.substring(startVal);
                        }

                        float measureWidth[] = new float[]{1.0f};
                        int startIndex = 0;
                        int endIndex;
                        int wordCount = 0;
                        int sumStartIndex = startVal;


                        while (measureWidth[0] > 0 && startIndex < text.length()) {


                            Paint ciPaint = this.getPaintForLine(ci);


                            // 从startIndex位置开始，到该段的结尾，截取的字节总宽度必须小于整页能够分割的文字的宽度
                            int breakCount = ciPaint.breakText(text, startIndex, text.length(), true, drawableWidth, measureWidth);

                            if (breakCount <= 0) break;

                            wordCount = breakCount;
                            endIndex = startIndex + wordCount;

                            //去除特殊字符开始位置
                            int tmpEndIndex1 = endIndex;

                            if (tmpEndIndex1 < text.length()) {
                                String lastW = text.substring(endIndex, endIndex + 1);

                                if (lastW != null) {
                                    if (lastW.equals("，")
                                            || lastW.equals("。")
                                            || lastW.equals("；")
                                            || lastW.equals("、")
                                            || lastW.equals("！")
                                            || lastW.equals("？")
                                            || lastW.equals("”")
                                            || lastW.equals(".")
                                            || lastW.equals(",")
                                            ) {
                                        wordCount--;
                                    }

                                }

                                if (lastW != null && lastW.toCharArray().length == 1) {
                                    char ch = lastW.toCharArray()[0];
                                    if (BookUrlUtil.isWordChar(ch)) {

                                        int c = 0;
                                        int maxC = 20;
                                        while (c < maxC) {
                                            if (wordCount <= 0) break;
                                            c++;
                                            lastW = text.substring(tmpEndIndex1 - 1, tmpEndIndex1);
                                            if (lastW.toCharArray().length == 1 && BookUrlUtil.isWordChar(lastW.toCharArray()[0])) {
                                                wordCount--;
                                                tmpEndIndex1--;
                                            } else {
                                                break;
                                            }
                                        }

                                    }
                                }

                                endIndex = tmpEndIndex1;
                            }


                            //去除特殊字符结束位置

                            if (wordCount <= 0 && breakCount != 0) {
                                wordCount = breakCount;
                            }

                            // Keeps the substring below within the text, even if the break count
                            // ran past it.
                            if (startIndex + wordCount > text.length()) {
                                wordCount = text.length() - startIndex;
                                if (wordCount < 0) {
                                    wordCount = 0;
                                }
                            }


                            sumStartIndex += wordCount;
                            String mStr = text.substring(startIndex, startIndex + wordCount);
                            TextItem item = new TextItem(mStr);
                            item.setChapterIndex(this.getReadRecord().getChapterIndex());
                            item.setShowableIndex(i);
                            item.setStartIndex(sumStartIndex - wordCount);
                            item.setEndIndex(sumStartIndex);
                            item.setLineType(ci.getLineType());

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("book_id", this.book.getBookID());
                            map.put("book_title", this.book.getBookTitle());
                            map.put("book_cover_url", this.book.getGenericBookCoverURL());
                            map.put("chapter_id", this.getChapterId(currentChapter));
                            map.put("chapter_title", this.getChapterTitle(currentChapter));
                            item.setExtras(map);
                            pageInfo.getContents().add(item);
                            tmpPageLineMaxIndex += row_spacing_for_content;

                            startIndex += wordCount;
                            // The overflowing line is taken off the page. The end offset is the
                            // chars consumed before it, plus the start offset on the start item.
                            // Example: offset 30 with two 20-char lines fitting and a third
                            // overflowing gives 60 - 20 + 30 = 70.
                            if (screenHeight - tmpPageLineMaxIndex < tmpActualHeight) {
                                pageInfo.getContents().remove(pageInfo.getContents().size() - 1);

                                if (i == startShowableIndex && startIndexOfShowable > 0) {
                                    if (mPageIndex == SimpleReaderView.PageIndex.CURRENT) {
                                        this.endIndexOfShowable = startIndex - wordCount + startIndexOfShowable;
                                    } else if (mPageIndex == SimpleReaderView.PageIndex.NEXT) {
                                        this.endIndexOfShowable = startIndex - wordCount + startIndexOfShowable;
                                    }
                                    if (this.endIndexOfShowable > ci.getText().length()) {
                                        throw new RuntimeException("--书籍切面出错！--");
                                    }
                                } else {
                                    // Items after the start item were wrapped from their first
                                    // char, so the consumed count is already the offset.
                                    this.endIndexOfShowable = startIndex - wordCount;
                                }

                                this.endShowableIndex = i;
                                pageInfo.setFilled(true);
                                break outerloop;
                            }
                        }


                    } else {
                        // Forward image: it is measured and clamped like in the backward walk; a
                        // zero height skips the item entirely.
                        String text = ci.getText();
                        float coverHeight = 0;

                        if (book.getBookType() == Book.BookType.UMD) {
                            coverHeight = BookHelper.getImageSize(text)[1];
                        } else if (book.getBookType() == Book.BookType.EPUB && bookHelper != null) {
                            coverHeight = bookHelper.measureImage(text)[1];
                        }
                        if (coverHeight > screenHeight - drawY - tmpActualHeight) {
                            coverHeight = screenHeight - drawY - tmpActualHeight - 10;
                        }

                        if (coverHeight <= 0) {
                            LogUtil.i(this.logTag, "cover.height=0,will continue");
                            continue;
                        }
                        ImageItem ii = new ImageItem(text);
                        pageInfo.getContents().add(ii);
                        tmpPageLineMaxIndex += coverHeight;
                        // With other content on the page, the image is removed and the end becomes
                        // (i,0), so the next page begins with it. An image that is alone keeps its
                        // place and the end moves to (i+1,0), so the next page begins after it.
                        if (screenHeight - tmpPageLineMaxIndex < tmpActualHeight) {


                            if (pageInfo.getContents() != null && pageInfo.getContents().size() > 1) {

                                pageInfo.getContents().remove(pageInfo.getContents().size() - 1);

                                this.endShowableIndex = i;
                                this.endIndexOfShowable = 0;
                            } else if (pageInfo.getContents() != null && pageInfo.getContents().size() == 1) {
                                this.endShowableIndex = i + 1;
                                this.endIndexOfShowable = 0;
                            }
                            pageInfo.setFilled(true);
                            break;

                        }

                    }


                    // Paragraph gap after each item, matching the gap the drawing loop adds when
                    // the showable index changes.
                    tmpPageLineMaxIndex += bottomOffset;

                }
                this.logPageEdge(pageInfo.getContents(), "next");
            }


            // A line type 1 item last on the page is the chapter's end line. The end pair is set
            // to (item count, last length), which getNextPageInfo reads as end of chapter.
            boolean isPageEnd = false;
            if (pageInfo.getContents().size() > 0) {
                ContentItem last = pageInfo.getContents().get(pageInfo.getContents().size() - 1);
                if (last.getLineType() == 1) {

                    isPageEnd = true;
                    int size = this.getCurrentLines().size();
                    this.endShowableIndex = size;
                    this.endIndexOfShowable = this.getLastLineLength();
                }
            }

            // No overflow means the walk used up the chapter. Backward, the page starts at (0,0);
            // forward, the end becomes (item count, last length), e.g. (40,12).
            if (!pageInfo.isFilled()) {

                if (mPageIndex == SimpleReaderView.PageIndex.PREVIOUS) {

                    this.startShowableIndex = 0;
                    this.startIndexOfShowable = 0;
                } else {
                    if (!isPageEnd) {
                        int size = this.getCurrentLines().size();
                        this.endShowableIndex = size;
                        this.endIndexOfShowable = this.getLastLineLength();
                    }
                }
            }

            // readRecord and its copy in pageInfo get the new start. The position record carries
            // start, end and chapter, and its last two arguments repeat the start pair.
            readRecord.setStartShowableIndex(this.startShowableIndex);
            readRecord.setStartIndexOfShowable(this.startIndexOfShowable);
            pageInfo.setReadRecord(readRecord.copy());
            PageInfoPositionRecord positionRecord = new PageInfoPositionRecord(this.startShowableIndex, this.startIndexOfShowable,
                    this.endShowableIndex, this.endIndexOfShowable, readRecord.getChapterIndex(), this.startShowableIndex, this.startIndexOfShowable);


            // lastRecord and the page each get their own clone of the record.
            lastRecord = positionRecord.clone();

            pageInfo.setPositionRecord(positionRecord.clone());

            int tmpScreenWidth = SupperApplication.getScreenWidth();

            // Full-screen ARGB_8888 bitmap that is handed to pageInfo via setBitmap.
            // logBitmapEvent notes its creation in debug mode.
            Bitmap rsbitmap = Bitmap.createBitmap(tmpScreenWidth,
                    screenHeight, Bitmap.Config.ARGB_8888);

            logBitmapEvent(rsbitmap, true, "getPageInfo-2");

            Canvas c = new Canvas(rsbitmap);

            int positionX = readerStyle.getPaddingLeft();

            float positionY = drawY;

            Bitmap bitmap = null;

            // Night mode fills a fixed colour. Day mode uses the theme's local background file if
            // it exists, else its resource, else its plain colour.
            FontTheme fontTheme = ThemeManager.getFontTheme(readerStyle.getThemeKey());

            if (ReaderStyle.isNightMode()) {
                c.drawColor(BG_COLOR_NIGHT);
            } else {
                if (fontTheme.getBgLocalPath() != null
                        && IOUtil.fileExist(fontTheme.getBgLocalPath().trim())) {
                    bitmap = ImageUtil.getBitmap(fontTheme.getBgLocalPath());
                } else if (fontTheme.getBgRes() > 0) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), fontTheme.getBgRes());
                } else {
                    c.drawColor(fontTheme.getBgColor());
                }
            }

            // The background is stretched with FILL to the whole screen and recycled at once; a
            // drawing error is only printed.
            if (bitmap != null) {
                RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                RectF dst = new RectF(0, 0, tmpScreenWidth, screenHeight);
                Matrix m = new Matrix();
                m.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                try {
                    c.drawBitmap(bitmap, m, textPaint);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                bitmap.recycle();
            }

            LogUtil.i(this.logTag, "#################" + START_MARKER);


            // First loop draws the top lines. lastLineY ends as the baseline for the first body
            // line.
            float lastLineY = 0;

            int tmpSize = firstLines.size();
            for (int i = 0; i < tmpSize; i++) {

                ContentItem ci = firstLines.get(i);
                // The header top is one header row above its baseline; headerRowHeight holds
                // that row height.
                ci.setTop(positionY - headerRowHeight);
                String text = ci.getText();

                if (ci.getType() == 1) {

                    if (!readerStyle.isSimplified()) {
                        text = ReaderPaintUtil.convertText(text);
                    }
                    TextItem item = (TextItem) ci;

                    if (item.getTextStyle() == 1) {
                        c.drawText(text, positionX, positionY, headerPaint);

                        // After the top title row, the next baseline is titlePaddingTop plus a
                        // title row when heading lines follow, or a body row when not.
                        lastLineY = titlePaddingTop + (tmpSize > 1 ? contentTitleRowHeight + positionY : contentRowHeight + positionY);
                    } else if (item.getTextStyle() == 2) {
                        if (pageInfo != null) {
                            pageInfo.setHasChapterTitle(true);
                        }
                        c.drawText(text, positionX, positionY, boldPaint);

                        // Heading lines step by row plus title gap; after the last one,
                        // contentTitlePaddingBottom is added instead.
                        float currentLineMaxY = contentTitleRowHeight + positionY;
                        if (i == tmpSize - 1) {
                            lastLineY = contentTitlePaddingBottom + currentLineMaxY;
                        } else {
                            lastLineY = row_spacing_for_content_title + currentLineMaxY;
                        }
                    } else {
                        lastLineY = positionY;
                    }

                } else {
                    lastLineY = positionY;
                }

                // Drawing of top lines stops once the next baseline leaves less than the usable
                // bottom space.
                if (screenHeight - lastLineY < tmpActualHeight) {
                    if (i + 1 < pageInfo.getContents().size()) {
                        LogUtil.i(this.logTag, "tmpIndex=" + (i + 1) + " pageInfo.content.size=" + pageInfo.getContents().size());
                    }
                    positionY = lastLineY;
                    break;
                }
                positionY = lastLineY;

            }


            // With no top lines drawn, the body starts at the top title baseline.
            if (!(lastLineY > 0)) {
                lastLineY = positionY;
            }

            LogUtil.i(this.logTag, "#################" + END_MARKER);


            // Second loop draws the page body, with lastLineY as the current baseline. A change of
            // showable index adds the paragraph gap, keeping the drawing in step with the layout.
            tmpSize = pageInfo.getContents().size();

            int prevShowableIndex = -1;
            for (int i = 0; i < tmpSize; i++) {

                ContentItem ci = pageInfo.getContents().get(i);

                if (prevShowableIndex == -1) {
                    prevShowableIndex = ci.getShowableIndex();
                }

                // 换段时加上段落间距
                if (ci.getShowableIndex() != prevShowableIndex) {
                    lastLineY += bottomOffset;
                    prevShowableIndex = ci.getShowableIndex();
                }

                // The item's top is stored for highlights and hit areas: baseline minus lineDesc
                // plus 5dip. drawHighlights draws its line at top + lineDesc + 3.
                ci.setTop(lastLineY - lineDesc + 5 * dipPx);
                String text = ci.getText();


                if (ci.getType() == 1) {

                    // Text is converted by ReaderPaintUtil.convertText unless the style is in
                    // simplified mode. Widths are measured on the trimmed text.
                    if (!readerStyle.isSimplified()) {
                        text = ReaderPaintUtil.convertText(text);
                    }
                    char[] lineText = text.trim().toCharArray();
                    float lineTextWidth = getPaintForLine(ci).measureText(lineText, 0, lineText.length);

                    float remainWidth = drawableWidth - lineTextWidth;
                    float averageCharWidth = lineTextWidth / lineText.length;

                    // Chapter-end line: icon, text and a second icon are centred as one group.
                    // Example: width 984, icons 30px each, text 300px, dipPx 3 give a group of
                    // 402px, starting at 291 + left padding.
                    if (ci.getLineType() == 1) {

                        final int spaceWidth = 10;
                        final int iconIntervalWidth = 4;
                        Bitmap icon1Bitmap = null;
                        int icon1Width = 0;
                        try {
                            int icon1Id = ReaderStyle.isNightMode() ? R.drawable.ic_reading_comments_page_end_night : R.drawable.ic_reading_comments_page_end;
                            icon1Bitmap = BitmapFactory.decodeResource(SupperApplication.getInstance().getResources(), icon1Id);
                            icon1Width = icon1Bitmap.getWidth();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Bitmap icon2Bitmap = null;
                        int icon2Width = 0;
                        try {
                            int icon2Id = ReaderStyle.isNightMode() ? R.drawable.ic_reading_right_double_night : R.drawable.ic_reading_right_double;
                            icon2Bitmap = BitmapFactory.decodeResource(SupperApplication.getInstance().getResources(), icon2Id);
                            icon2Width = icon2Bitmap.getWidth();
                        } catch (Exception e) {
                            e.printStackTrace();
                            icon2Width = 0;
                        }
                        // 图标、文字、图标整体居中
                        float iconX = (drawableWidth - (icon2Width + (icon1Width + lineTextWidth) + spaceWidth * dipPx + iconIntervalWidth * dipPx)) / 2.0f + readerStyle.getPaddingLeft();
                        if (icon1Bitmap != null) {
                            c.drawBitmap(icon1Bitmap, iconX, lastLineY - icon1Bitmap.getHeight() * 0.8f, getPaintForLine(ci));
                            // The text starts after the first icon plus 5dip; the second icon sits
                            // 4dip after the text.
                            iconX += spaceWidth * dipPx / 2 + icon1Width;
                            icon1Bitmap.recycle();
                        }
                        c.drawText(text, iconX, lastLineY, getPaintForLine(ci));
                        float icon2X = iconX + (iconIntervalWidth * dipPx + lineTextWidth);
                        if (icon2Bitmap != null) {
                            c.drawBitmap(icon2Bitmap, icon2X, lastLineY - icon2Bitmap.getHeight(), getPaintForLine(ci));

                            icon2Bitmap.recycle();
                        }


                    } else if (ci.getLineType() == 2) {
                        // Notice line. When the text equals the fixed string tested here, it is
                        // drawn as a filled box with white centred text, and the box's top and
                        // bottom are stored on the item. Any other notice is drawn centred 430px
                        // lower.
                        String displayText = text.replace(SINGLE_INDENT, "");

                        if (displayText.equals("重新获取")) {
                            // One unit is 10dip. The box is 8 units plus the text width wide, and
                            // the font height plus 2 units tall.
                            int height = ScreenUtil.dip2px(SupperApplication.getInstance(), 10);
                            int buttonWidth = 8 * height;
                            float startX = (remainWidth - buttonWidth) / 2.0f + positionX;
                            float endX = buttonWidth + (startX + lineTextWidth);
                            float fontHeight = ReaderPaintUtil.getFontHeight(getPaintForLine(ci).getFontMetrics());
                            float buttonBottom = 2 * height + (lastLineY + fontHeight);
                            RectF rect = new RectF(startX, lastLineY, endX, buttonBottom);

                            ci.setTop(lastLineY);
                            ci.setBottom(buttonBottom);

                            c.drawRect(rect, getPaintForLine(ci));

                            Paint pa = new Paint(getPaintForLine(ci));
                            pa.setColor(Color.WHITE);

                            float textOffsetY = (buttonBottom - lastLineY - fontHeight) / 2.0f;

                            c.drawText(displayText, startX + (endX - startX - lineTextWidth) / 2.0f, textOffsetY + (lastLineY + fontHeight) - 10.0f, pa);


                            // The next baseline moves a fixed 100px below the box's top.
                            lastLineY = 100.0f + lastLineY;
                        } else {
                            float textY = 430.0f + lastLineY;
                            c.drawText(displayText, remainWidth / 2.0f + positionX, textY, getPaintForLine(ci));
                            // 50px more below the centred notice baseline.
                            lastLineY = 50.0f + textY;
                        }

                    } else if (remainWidth <= averageCharWidth * 2.0f) {
                        // 行内剩余宽度较小时按字均分，使行两端对齐
                        float charX = positionX;
                        // Justified line: the spare width is shared between the n-1 gaps. Example:
                        // 984px wide, 960px of text in 20 chars, so 24 <= 2*48 and each gap grows
                        // by 24/19 ≈ 1.26px. A final punctuation mark is pushed right by
                        // getPunctuationWidth's share of its own width.
                        float remainWidthPerCharCount = (drawableWidth - (lineTextWidth - 0)) * 1.0f / (lineText.length - 1);
                        for (int k = 0; k < lineText.length; k++) {
                            float sWidth = getPaintForLine(ci).measureText(lineText, k, 1);
                            if (k == lineText.length - 1) {
                                float extraWidth = getPunctuationWidth(lineText[lineText.length - 1]);
                                if (extraWidth > 0) {
                                    charX += extraWidth * sWidth;
                                }

                            }
                            c.drawText(lineText, k, 1, charX, lastLineY, getPaintForLine(ci));
                            charX += sWidth + remainWidthPerCharCount;
                        }
                        // The extra gap is saved on the item so drawHighlights can add it through
                        // calcJustifySpacing.
                        ci.setCharSpacing(remainWidthPerCharCount);
                    } else {
                        // Lines with more spare width are drawn as they are, aligned left.
                        c.drawText(text, positionX, lastLineY, getPaintForLine(ci));
                    }

                    lastLineY += row_spacing_for_content;


                } else if (ci.getType() == 2) {
                    // Images are fitted into the padded area. UMD paths go to ImageUtil.getBitmap
                    // and EPUB to bookHelper.loadBitmap; other types draw nothing.
                    int maxWidth = tmpScreenWidth - (readerStyle.getPaddingLeft() + readerStyle.getPaddingRight());
                    int maxHeight = screenHeight - (readerStyle.getPaddingTop() + readerStyle.getPaddingBottom());
                    bitmap = null;

                    if (book.getBookType() == Book.BookType.UMD) {
                        bitmap = ImageUtil.getBitmap(ci.getText(), maxWidth, maxHeight);
                    } else if (book.getBookType() == Book.BookType.EPUB) {
                        if (bookHelper != null) {
                            bitmap = bookHelper.loadBitmap(ci.getText(), maxWidth, maxHeight);
                        }
                    }


                    if (bitmap != null) {

                        int imageHeight = bitmap.getHeight();
                        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());


                        // The target box spans the padded width at the bitmap's own height.
                        // ScaleToFit.START keeps the aspect ratio and aligns the image top-left.
                        RectF dst = new RectF(readerStyle.getPaddingLeft(), lastLineY, tmpScreenWidth - readerStyle.getPaddingRight(), lastLineY + bitmap.getHeight());


                        Matrix m = new Matrix();
                        m.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                        try {
                            c.drawBitmap(bitmap, m, textPaint);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            bitmap.recycle();
                        }


                        // The baseline moves by the loaded bitmap's height. The bitmap has already
                        // been recycled, so its height was read beforehand.
                        lastLineY += imageHeight;
                    }

                }

                // Body drawing stops once the space left is less than tmpActualHeight.
                if (screenHeight - lastLineY < tmpActualHeight) {
                    if (i + 1 < pageInfo.getContents().size()) {
                        LogUtil.i(this.logTag, "tmpIndex=" + (i + 1) + " pageInfo.content.size=" + pageInfo.getContents().size());
                    }
                    break;
                }

            }


            //绘制高亮开始

            float maxHlX = drawableWidth + positionX;

            // Highlight failures are printed and swallowed, so the page is still returned without
            // them.
            try {
                drawHighlights(pageInfo, positionRecord, c, positionX, lineDesc, tmpRowStart, maxHlX);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            pageInfo.setBitmap(rsbitmap);
            // The flags are read after the position fields were updated, so they describe this
            // page.
            pageInfo.setFirstPage(isFirstPage());
            pageInfo.setLastPage(isLastPage());


            // Neighbours are parsed in the background. At the ends, pre of -1 or next equal to the
            // chapter count is clamped by ensureChapterLoaded to a valid chapter.
            int next = currentChapter + 1;
            int pre = currentChapter - 1;


            //章节缓存

            if (!pageCache.contains(next)) {
                this.ensureChapterLoaded(false, next);
            }

            if (!pageCache.contains(pre)) {
                this.ensureChapterLoaded(false, pre);
            }


            long usedTime = System.currentTimeMillis() - startTime;
            LogUtil.i(this.logTag, "getPageInfo(),usedTime=" + usedTime);

            return pageInfo;
        }

    }


    /**
     * Null is ignored. Otherwise the fields, readRecord's chapter and start, and lastRecord (as a
     * clone) all take the record's position.
     */
    public void restoreRecord(PageInfoPositionRecord record) {
        if (record != null) {
            lastRecord = record.clone();
            this.startShowableIndex = record.getStartShowableIndex();
            this.startIndexOfShowable = record.getStartIndexOfShowable();

            this.endShowableIndex = record.getEndShowableIndex();
            this.endIndexOfShowable = record.getEndIndexOfShowable();

            this.getReadRecord().setChapterIndex(record.getChapterIndex());
            this.getReadRecord().setStartShowableIndex(this.startShowableIndex);
            this.getReadRecord().setStartIndexOfShowable(this.startIndexOfShowable);
        }
    }

    public PageInfoPositionRecord getLastRecord() {
        // Null until a page has been laid out or a record restored.
        return this.lastRecord;
    }

    /**
     * Justify spacing before a point in a line: charCount * charSpacing, as the line is drawn. Example: 4
     * chars with 1.5px spacing give 6px. Zero chars or zero spacing give 0.
     */
    private final float calcJustifySpacing(int charCount, float charSpacing) {
        // Zero count or zero spacing gives 0.
        if (charSpacing == 0 || charCount == 0) {
            return 0;
        }
        return charCount * charSpacing;
    }

    /**
     * Draws a 4px line under each stretch of text covered by the static highlight records and adds
     * its HighXYPosition hit area to pi. Records with actionType -1, other chapters, or showable
     * ranges that miss the page are skipped. Start and end offsets decide which part of each line
     * is covered; widths use textPaint plus the justify spacing.
     */
    private void drawHighlights(PageInfo pi, PageInfoPositionRecord mPageInfoRecord,
                                Canvas c, int positionX, float lineDesc, float rowStart, float maxHlX) throws Exception {
        // A copy of the values is walked, so map changes made while drawing do not affect this
        // loop.
        ArrayList<PageInfoPositionRecord> highlightRecordsList = new ArrayList<PageInfoPositionRecord>(highlightRecords.values());

        int size = pi.getContents().size();


        if (highlightRecordsList.size() > 0) {
            for (PageInfoPositionRecord record : highlightRecordsList) {
                if (record == null) {
                    continue;
                }
                if (record.getActionType() == -1) {
                    continue;
                }

                if (record.getChapterIndex() == mPageInfoRecord.getChapterIndex()
                        && record.getEndShowableIndex() >= mPageInfoRecord.getStartShowableIndex()
                        && record.getStartShowableIndex() <= mPageInfoRecord.getEndShowableIndex()) {
                    for (int i = 0; i < size; i++) {

                        ContentItem pi0 = pi.getContents().get(i);

                        if (pi0.getChapterIndex() != record.getChapterIndex()) {
                            continue;
                        }
                        // Only lines whose item lies inside the record's showable range are
                        // considered.
                        if (pi0.getShowableIndex() >= record.getStartShowableIndex() && pi0.getShowableIndex() <= record.getEndShowableIndex()) {

                        } else {
                            continue;
                        }

                        if (pi0.getType() != 1 && pi0.getType() != 2) {
                            continue;
                        }

                        String tmpS = pi0.getText();
                        if (tmpS.trim().length() == 0) {
                            continue;
                        }
                        float x1 = 0, x2 = 0;

                        float y1 = 0;
                        y1 = (pi0.getTop() + lineDesc);

                        // 3px below top + lineDesc; y2 equals y1, so the mark is a horizontal
                        // line.
                        y1 += 3;

                        float y2 = y1;


                        // 是否为该高亮记录的最后一行
                        boolean isLastLine = false;
                        // Record starts and ends in this paragraph. Lines entirely before its
                        // start or after its end are skipped.
                        if (pi0.getShowableIndex() == record.getStartShowableIndex()
                                && pi0.getShowableIndex() == record.getEndShowableIndex()) {
                            if (record.getStartIndexOfShowable() > pi0.getEndIndex()
                                    || record.getEndIndexOfShowable() < pi0.getStartIndex()) {
                                continue;
                            }


                            // Selection lies inside this line. Example: line [20,40), record 25 to
                            // 30: x1 after 5 chars, x2 after 10 chars, plus 5 and 10 justify gaps.
                            if (record.getStartIndexOfShowable() >= pi0.getStartIndex()
                                    && record.getEndIndexOfShowable() <= pi0.getEndIndex()) {
                                String ss1 = tmpS.substring(0, record.getStartIndexOfShowable() - pi0.getStartIndex());
                                x1 = positionX + textPaint.measureText(ss1);
                                x1 += calcJustifySpacing(ss1.length(), pi0.getCharSpacing());
                                String ss2 = tmpS.substring(0, record.getEndIndexOfShowable() - pi0.getStartIndex());
                                float tmpWidth1 = textPaint.measureText(ss2);

                                x2 = positionX + tmpWidth1;
                                x2 += calcJustifySpacing(ss2.length(), pi0.getCharSpacing());


                                isLastLine = true;
                            } else if (record.getEndIndexOfShowable() >= pi0.getEndIndex()) { //结束位置已经溢出

                                if (record.getStartIndexOfShowable() >= pi0.getStartIndex()) {
                                    String ss1 = tmpS.substring(0, record.getStartIndexOfShowable() - pi0.getStartIndex());
                                    x1 = positionX + textPaint.measureText(ss1);
                                    x1 += calcJustifySpacing(ss1.length(), pi0.getCharSpacing());
                                } else {
                                    x1 = positionX;
                                }

                                float tmpWidth1 = textPaint.measureText(tmpS);
                                x2 = positionX + tmpWidth1;
                                x2 += calcJustifySpacing(tmpS.length(), pi0.getCharSpacing());

                                // The line counts as last when the record's original text,
                                // trimmed, ends with this line's trimmed text.
                                String tmpOriginalText = record.getOriginalText() + "";
                                if (tmpOriginalText.trim().endsWith(tmpS.trim())) {
                                    isLastLine = true;
                                }


                            } else if (record.getEndIndexOfShowable() < pi0.getEndIndex()) {
                                String ss1 = tmpS.substring(0, tmpS.length() - (pi0.getEndIndex() - record.getEndIndexOfShowable()));
                                float tmpSSPadding = calcJustifySpacing(ss1.length(), pi0.getCharSpacing());

                                x1 = positionX;
                                x2 = positionX + textPaint.measureText(ss1) + tmpSSPadding;

                                isLastLine = true;

                            } else {
                                isLastLine = false;
                                x1 = 0;
                            }

                        } else if (pi0.getShowableIndex() == record.getStartShowableIndex()) {
                            if (record.getStartIndexOfShowable() > pi0.getEndIndex()) {
                                continue;
                            }
                            if (record.getStartIndexOfShowable() >= pi0.getStartIndex()) {
                                int startIndex = record.getStartIndexOfShowable() - pi0.getStartIndex();
                                String mStr = tmpS.substring(0, startIndex);
                                x1 = positionX + textPaint.measureText(mStr);
                                x1 += calcJustifySpacing(mStr.length(), pi0.getCharSpacing());
                                mStr = tmpS.substring(startIndex);
                                x2 = x1 + textPaint.measureText(mStr);
                                x2 += calcJustifySpacing(mStr.length(), pi0.getCharSpacing());
                                isLastLine = false;
                            } else {


                                float tmpWidth1 = textPaint.measureText(tmpS);
                                x1 = positionX;
                                x2 = positionX + tmpWidth1;
                                x2 += calcJustifySpacing(tmpS.length(), pi0.getCharSpacing());
                                isLastLine = false;
                            }
                        } else if (pi0.getShowableIndex() == record.getEndShowableIndex()) {
                            if (record.getEndIndexOfShowable() < pi0.getStartIndex()) {
                                continue;
                            }
                            if (record.getEndIndexOfShowable() >= pi0.getEndIndex()) {
                                float tmpWidth1 = textPaint.measureText(tmpS);
                                x1 = positionX;
                                x2 = positionX + tmpWidth1;
                                x2 += calcJustifySpacing(tmpS.length(), pi0.getCharSpacing());
                                isLastLine = false;
                            } else if (record.getEndIndexOfShowable() < pi0.getEndIndex()) {
                                String ss1 = tmpS.substring(0, tmpS.length() - (pi0.getEndIndex() - record.getEndIndexOfShowable()));
                                float tmpSSPadding = calcJustifySpacing(ss1.length(), pi0.getCharSpacing());
                                x1 = positionX;
                                x2 = positionX + textPaint.measureText(ss1) + tmpSSPadding;
                                LogUtil.i(this.logTag, "tmpSS=" + ss1 + ",tmpSSPadding=" + tmpSSPadding);
                                isLastLine = true;
                            } else {
                                isLastLine = false;
                                x1 = 0;
                            }
                        } else {
                            float tmpWidth1 = textPaint.measureText(tmpS);
                            x1 = positionX;
                            x2 = positionX + tmpWidth1;
                            x2 += calcJustifySpacing(tmpS.length(), pi0.getCharSpacing());
                            isLastLine = false;
                        }

                        // The line never runs past the right edge of the text area.
                        if (x2 > maxHlX) {
                            x2 = maxHlX;
                        }

                        if (x1 != 0 && x2 != 0) {
                            boolean drawIcon = false;
                            // actionType 1 marks a note: the paint uses the note colour, and its
                            // last line gets the note tag icon.
                            if (record.getActionType() == 1) {
                                drawIcon = true;
                            }

                            boolean showNoteTag = drawIcon && isLastLine;

                            c.drawLine(x1, y1, x2, y2, createHighlightPaint(drawIcon));

                            // Hit area runs from x1 to x2 and from the item top down by the text
                            // baseline offset; false marks it as a text area, not an icon.
                            pi.addHighXYPosition(new HighXYPosition(x1, x2, pi0.getTop(), pi0.getTop() + rowStart, record, false));


                            if (showNoteTag) {

                                Bitmap bitmap = null;
                                try {
                                    int iconId = ReaderStyle.isNightMode() ? R.drawable.ic_note_tag_night : R.drawable.ic_note_tag;
                                    bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);
                                    if (bitmap != null) {

                                        // The icon starts 8px before the line end, centred on the
                                        // line, and is moved left to stay on screen. It gets its
                                        // own hit area flagged true.
                                        float iconX = x2 - 8;
                                        float iconY = y1 - bitmap.getHeight() / 2;
                                        if (iconX + bitmap.getWidth() > SupperApplication.getScreenWidth()) {
                                            iconX = SupperApplication.getScreenWidth() - bitmap.getWidth();
                                        }
                                        c.drawBitmap(bitmap, iconX, iconY, null);
                                        pi.addHighXYPosition(new HighXYPosition(iconX, iconX + bitmap.getWidth(), iconY, iconY + bitmap.getHeight(), record, true));
                                    }

                                } catch (Exception ex) {

                                } finally {
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                    }
                                }


                            }
                            // The record's last line is done, so the remaining page lines are not
                            // checked for it.
                            if (isLastLine) {
                                break;
                            }

                        }

                    }
                }
            }
        }

    }


    /**
     * Night mode uses the mark colour for every highlight; day mode picks the note or link colour.
     * The stroke is 4px.
     */
    private Paint createHighlightPaint(boolean forNote) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);


        if (ReaderStyle.isNightMode()) {
            paint.setColor(MARK_COLOR_NIGHT);
        } else {
            if (forNote) {
                paint.setColor(NOTE_COLOR_DAY);
            } else {
                paint.setColor(LINK_COLOR_DAY);
            }

        }
        paint.setStrokeWidth(4.0f);

        return paint;
    }


    /**
     * Static, insertion-ordered map from record id to highlight. All providers share it, and
     * drawHighlights reads it on each layout.
     */
    private static LinkedHashMap<String, PageInfoPositionRecord> highlightRecords = new LinkedHashMap<String, PageInfoPositionRecord>();

    /**
     * Null or empty lists are ignored; a record whose rid is already present replaces the old
     * entry.
     */
    public static void addHighlightRecords(List<PageInfoPositionRecord> arr) {

        if (arr == null || arr.size() == 0) {
            return;
        }
        for (PageInfoPositionRecord record : arr) {

            highlightRecords.put(record.getRid(), record);

        }
    }

    public static void addHighlightRecord(PageInfoPositionRecord record) {

        if (record == null) {
            return;
        }

        highlightRecords.put(record.getRid(), record);

    }


    public static void removeHighlightRecord(String rid) {
        highlightRecords.remove(rid);
    }

    public static void clearHighlightRecords() {

        highlightRecords.clear();
    }

    public static int getHighlightCount() {
        return highlightRecords.size();
    }

    /**
     * Returns the literal "unknow" when the entry is null; an index outside the list throws.
     */
    public String getCurrentChapterTitle() {
        int currentChapter = this.getReadRecord().getChapterIndex();
        ChapterInfo chapter = this.chapters.get(currentChapter);
        if (chapter == null) {
            return "unknow";
        }
        return chapter.getTitle();
    }

    public String getChapterTitle(int chapter) {
        ChapterInfo chapterInfo = this.chapters.get(chapter);
        if (chapterInfo == null) {
            return "unknow";
        }
        return chapterInfo.getTitle();
    }

    public ChapterInfo getChapter(int chapter) {
        return this.chapters.get(chapter);
    }


    /**
     * Non-online books get the book id plus "_" plus the index, e.g. chapter 3 of book "abc" gives
     * "abc_3". Online books use the online chapter id. A null entry or any exception gives null.
     */
    public String getChapterId(int chapter) {
        String rs = null;
        try {

            ChapterInfo chapterInfo = this.chapters.get(chapter);
            if (chapterInfo == null) {
                return rs;
            }

            if (this.book.getBookType() != Book.BookType.ONLINE) {
                rs = book.getBookID() + "_" + chapter;
            } else {
                rs = chapterInfo.getOnLineChapterInfo().getId();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rs;
    }


    /**
     * Replaces the text of the cached chapter's last item, which must have line type 1, with a
     * comment prompt; the count is shown in parentheses when above 0. Returns false and changes
     * nothing when the chapter is not cached or empty, or when hasRetryLine finds a notice line.
     */
    public boolean appendHintToLastLine(int currentChapter, int commentCount) {
        boolean rs = false;
        ArrayList<ContentItem> cis = pageCache.get(currentChapter);

        if (cis == null || cis.size() == 0) {
            return rs;
        }

        boolean hasRetryLine = hasRetryLine(cis);

        if (hasRetryLine) {
            return rs;
        }

        int lastIndex = cis.size();
        ContentItem last = cis.get(lastIndex - 1);
        if (last == null) {
            return rs;
        }

        if (last.getLineType() != 1) {
            return rs;
        }

        if (commentCount > 0) {
            last.setText("快来加入讨论吧" + "(" + commentCount + ")");
        } else {
            last.setText("快来抢沙发吧");
        }


        rs = true;
        return rs;
    }


    /**
     * Checks only the first six items (indexes 0 to 5) for line type 2; null or empty lists give
     * false.
     */
    public static boolean hasRetryLine(ArrayList<ContentItem> cis) {
        if (cis == null || cis.size() == 0) {
            return false;
        }
        int size = cis.size();
        boolean rs = false;
        int maxLines = 5;

        for (int i = 0; i < size; i++) {

            ContentItem ci = cis.get(i);

            if (ci.getLineType() == 2) {
                rs = true;
                break;
            }

            if (i >= maxLines) {
                break;
            }
        }

        return rs;
    }


    private void logPageEdge(ArrayList<ContentItem> cis, String direction) {
    }


    /**
     * Decodes a file with no dithering, a 16KB temp buffer and no sampling. It returns null when
     * the file is missing or decoding throws, and closes the stream in every case.
     */
    private static Bitmap loadBitmapFile(String sPath) {
        Bitmap bmp = null;
        FileInputStream in = null;
        try {
            File file = new File(sPath);
            if (!file.exists()) {
                return bmp;
            }
            in = new FileInputStream(new File(sPath));
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inDither = false; //图片不进行有损解码
            op.inPurgeable = true; //当存储Pixel的内存空间在系统内存不足时可被回收
            op.inTempStorage = new byte[16 * 1024]; //设置16KB的临时缓存空间
            op.inSampleSize = 1;
            bmp = BitmapFactory.decodeFileDescriptor(in.getFD(), null, op);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bmp;
    }


    /**
     * Null while the current chapter is not in pageCache.
     */
    public ArrayList<ContentItem> getCurrentLines() {
        int currentChapter = readRecord.getChapterIndex();
        return pageCache.get(currentChapter);
    }

    public ArrayList<ContentItem> getLines(int chapterIndex) {
        return pageCache.get(chapterIndex);
    }


    public int getStartShowableIndex() {
        return startShowableIndex;
    }

    public int getStartIndexOfShowable() {
        return startIndexOfShowable;
    }

    public int getEndShowableIndex() {
        return endShowableIndex;
    }

    public int getEndIndexOfShowable() {
        return endIndexOfShowable;
    }


    /**
     * Scales origin to the given size with a filtered copy. Example: 200x100 to 100x100 uses
     * factors 0.5 and 1.0.
     */
    private static Bitmap scaleBitmap(Bitmap origin, float newWidth, float newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }


    /**
     * Share of a char's width by which buildPageInfo pushes a justified line's final mark right:
     * 0.5 for four marks, 0.4 for three, 0 for any other char.
     */
    public static float getPunctuationWidth(char text) {
        String word = String.valueOf(text);
        float rs = 0.0f;

        if (word.equals("，")) {
            rs = 0.5f;
        } else if (word.equals("。")) {
            rs = 0.5f;
        } else if (word.equals("：")) {
            rs = 0.5f;
        } else if (word.equals("！")) {
            rs = 0.5f;
        } else if (word.equals("“")) {
            rs = 0.4f;
        } else if (word.equals("”")) {
            rs = 0.4f;
        } else if (word.equals("？")) {
            rs = 0.4f;
        }

        return rs;
    }

    protected final TextItem appendParagraph(ArrayList<ContentItem> showable, String text) {
        if (text == null || text.length() == 0) {
            return null;
        }

        text = text.trim().replaceAll(SINGLE_INDENT, "");
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        if (!text.startsWith(SINGLE_INDENT)) {
            text = INDENT + text.trim();
        }


        boolean append = true;
        if (INDENT.equals(text) && showable.size() > 0) {
            ContentItem last = showable.get(showable.size() - 1);
            if (last.getText().equals(text)) {
                append = false;
            }
        }
        TextItem p = null;
        if (append) {
            p = new TextItem(text);
            showable.add(p);
        }
        return p;
    }

    /**
     * Same cleaning as appendParagraph, but INDENT is added only for line type 0, so chapter-end,
     * notice and heading lines keep their own layout. The type is stored on the new item.
     */
    protected final TextItem appendLine(ArrayList<ContentItem> showable, String text, int lineType) {
        if (text == null || text.length() == 0) {
            return null;
        }

        text = text.trim().replaceAll(SINGLE_INDENT, "");
        if (StringUtil.isEmpty(text)) {
            return null;
        }
        if (!text.startsWith(SINGLE_INDENT) && lineType == 0) {
            text = INDENT + text.trim();
        }


        boolean append = true;
        if (INDENT.equals(text) && showable.size() > 0) {
            ContentItem last = showable.get(showable.size() - 1);
            if (last.getText().equals(text)) {
                append = false;
            }
        }
        TextItem p = null;
        if (append) {
            p = new TextItem(text);
            p.setLineType(lineType);
            showable.add(p);
        }
        return p;
    }


    /**
     * lastReadTimestamp is guarded by the readDuration object's monitor, as in setReadStart.
     */
    private void resetReadStart() {
        synchronized (readDuration) {
            lastReadTimestamp = 0L;
        }
    }

    private void setReadStart(long now) {
        synchronized (readDuration) {
            lastReadTimestamp = now;
        }
    }

    /** The read time counted so far, ms (what reportReadTime reports). */
    public long getReadDuration() {
        return readDuration.get();
    }

    /**
     * Below one minute nothing is sent. Whole minutes are floored, e.g. 150000ms gives 2. They go
     * to MobclickAgent and StatisticsUtil; the duration itself is not reset here.
     */
    public void reportReadTime() {

        long readTimeDuration = this.readDuration.get();

        if (readTimeDuration < 60000L) {
            return;
        }

        int readMinutes = (int) (readTimeDuration / 60000L);

        Map umengParams = new HashMap();
        umengParams.put("channel_id", SupperApplication.getChannel());
        umengParams.put("version_code", SettingService.getVersionCode() + "");

        LogUtil.i(logTag, "sendReadedTime(),readMinutes=" + readMinutes);

        MobclickAgent.onEventValue(SupperApplication.getInstance(), "STAT_TOTAL_READ_TIME", umengParams, readMinutes);

        Map bfdParams = StatisticsEvent.getBfdDefaultParamMap();
        bfdParams.put("read_time", "" + readMinutes);
        if (book != null) {
            bfdParams.put("book_id", book.getBookID());
            bfdParams.put("book_title", book.getBookTitle());
        }
        StatisticsUtil.onEvent(SupperApplication.getInstance(), "书籍阅读时间", "BFD_BOOK_READ_TIME", bfdParams);

    }

    /**
     * The first call only starts the clock. Each later gap is capped at 180000ms and ignored under
     * 2000ms. Example: pages 1.5s apart add nothing, and a 10 minute pause adds 3 minutes.
     */
    private void accumulateReadTime() {
        if (lastReadTimestamp == 0) {
            setReadStart(System.currentTimeMillis());
            return;
        }
        long curT = System.currentTimeMillis();
        long pass = Math.min(curT - lastReadTimestamp, 60 * 3 * 1000);
        if (pass >= 2000) readDuration.addAndGet(pass);
        setReadStart(curT);
    }

    private static int computeTopOffset(int fontSize) {

        int val = 18;

        // Integer division, e.g. font size 60 gives (20-18)*3 = 6, 54 gives 0, and 48 gives -6.
        return (fontSize / 3 - val) * 3;
    }

    private static int computeBottomOffset(int fontSize) {

        int val = 18;

        // Twice the top offset's step, e.g. font size 60 gives 12; buildPageInfo adds 68 for an
        // 80px paragraph gap.
        return (fontSize / 3 - val) * 6;
    }


    /**
     * Only in debug mode: logs creation or recycling with the part of bitmap.toString() after its
     * last "@".
     */
    public static void logBitmapEvent(Bitmap bitmap, boolean create, String action) {
        if (AppContast.isDebugModel()) {

            String tmpIdS1 = bitmap.toString();
            int lastIndexOf = tmpIdS1.lastIndexOf("@");
            String tmpS = tmpIdS1.substring(lastIndexOf + 1);
            LogUtil.e("LogBitmap,from=" + action, (create ? "====================> created" : "recycled <====================") + " id=" + tmpS);
        }
    }


    public int getPreloadCount(int readRateGroup) {


        // The argument is ignored; the result is always DownloadOnLineFreeBookTask.STATE_OK.
        return DownloadOnLineFreeBookTask.STATE_OK;
    }


    /**
     * Reused across calls; each getter resets colour, typeface and size, so style and night mode
     * changes apply.
     */
    private Paint boldPaint = null;
    private Paint plainPaint = null;

    /**
     * 16dip fake-bold paint for chapter-end lines, using textPaint's typeface, so textPaint must
     * already exist.
     */
    private Paint getBoldPaint() {

        if (boldPaint == null) {
            boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boldPaint.setFakeBoldText(true);
        }
        boldPaint.setColor(ReaderStyle.isNightMode() ? MARK_COLOR_NIGHT : NOTE_COLOR_DAY);
        boldPaint.setTypeface(textPaint.getTypeface());
        boldPaint.setTextSize(16 * dipPx);
        return boldPaint;
    }

    private Paint getPlainPaint() {

        if (plainPaint == null) {
            plainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }


        plainPaint.setColor(ReaderStyle.isNightMode() ? MARK_COLOR_NIGHT : NOTE_COLOR_DAY);
        plainPaint.setTypeface(textPaint.getTypeface());
        plainPaint.setTextSize(16 * dipPx);
        return plainPaint;
    }

    /**
     * Line type 1 uses the bold paint, 2 the plain paint, and every other type the body textPaint.
     */
    private Paint getPaintForLine(ContentItem ci) {


        return ci.getLineType() == 1 ?
                this.getBoldPaint() : (ci.getLineType() == 2 ?
                this.getPlainPaint() : this.textPaint);
    }


    // 行距偏离默认值时的额外间距，仅在默认值上下 0.5 的范围内生效
    private int computeSpacingAdjust(float lineHeight) {
        // Example: spacing 10.9 gives round(3.0) = 3, so 3*dipPx extra; 10.3 gives -3*dipPx.
        // Exactly 10.6, or anything more than 0.5 away such as 11.2, gives 0.
        final float DEFAULT_LINE_HEIGHT = 10.6f;

        if ((lineHeight < DEFAULT_LINE_HEIGHT - 0.5f)
                || (lineHeight > DEFAULT_LINE_HEIGHT + 0.5f)
                || (lineHeight == DEFAULT_LINE_HEIGHT)) {
            return 0;
        }
        float adjust = lineHeight - DEFAULT_LINE_HEIGHT;
        int res = (int) (dipPx * Math.round(10f * Math.abs(adjust)));
        if (adjust > 0) {
            return res;
        } else {
            return -res;
        }
    }


}
