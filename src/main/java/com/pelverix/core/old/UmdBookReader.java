/*
 * Reads a UMD book file for the paged reader. parseChapters parses the file once and keeps the
 * result in umd. It copies the title, author and cover into the Book and lists each chapter by
 * offset and length. getChapterText cuts one chapter out of the single decoded content string, and
 * buildShowableList turns that text into an ordered list of text and image items, copying images
 * into the local image dir. resetPosition re-runs the parse and then loads the recorded chapter
 * and its neighbours.
 */
package com.pelverix.core.old;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.umd.UMD;
import com.pelverix.core.umd.UMDChapter;
import com.pelverix.core.umd.UMDParser;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

/**
 * umd图书阅读器
 */
public class UmdBookReader extends BasePageProvider
{

	/**
	 * Path handed to UMDParser on whichever of parseChapters or getChapterText runs first.
	 */
	private final String filePath;
	/**
	 * Filled lazily by parseChapters or getChapterText and reused afterwards, so a non-null parse
	 * result is never re-read from disk.
	 */
	UMD umd = null;

	public UmdBookReader(Context context, ReaderStyle readerStyle, ReadRecord readRecord, String filePath, Book book)
    {
	    super(context, readerStyle, readRecord, book);
	    this.filePath = filePath;
    }

	/**
	 * The chapter list is rebuilt first because syncRecordPosition returns early while chapters is
	 * null or empty.
	 */
	public void resetPosition() throws Exception
	{
		parseChapters();
		syncRecordPosition();
	}

	/**
	 * Loads the recorded chapter first, then the one after and the one before. Indices go to
	 * ensureChapterLoaded unchecked, so at the first or last chapter one of them is -1 or one past
	 * the end.
	 */
	private void syncRecordPosition() throws Exception
	{
		if (chapters == null || chapters.size() == 0)
			return;
		int chapterIndex = this.readRecord.getChapterIndex();
		ensureChapterLoaded(true, chapterIndex);
		ensureChapterLoaded(true, chapterIndex + 1);
		ensureChapterLoaded(true, chapterIndex - 1);
	}

	@Override
	public void parseChapters() throws Exception
	{
		if (this.umd == null)
		{
			UMDParser parser = new UMDParser();
			this.umd = parser.parse(new File(this.filePath));
		}
		List<UMDChapter> list = umd.getChapterBlock().chapters;
		// Each call lists one ChapterInfo per UMD chapter; entries of an earlier call are dropped.
		if (this.chapters == null)
			this.chapters = new ArrayList<ChapterInfo>();
		else
			this.chapters.clear();
		// Book title and author are overwritten from the file on every call.
		this.book.setBookTitle(this.umd.getTitle());
		this.book.setBookAuthor(this.umd.getAuthor());
		String localURL = PathUtil.getCoverPath(this.book);
		boolean isFileExist = IOUtil.fileExist(localURL);
		byte[] coverData = this.umd.getCoverData();
		// The cover is decoded and written only when no file exists at the cover path yet. The
		// Book's cover URL changes only if saving reports success.
		if ((!isFileExist) && coverData != null)
		{
			Bitmap bm = BitmapFactory.decodeByteArray(umd.getCoverData(), 0, umd.getCoverData().length);
			if (bm!=null)
			{
				boolean saveOK= false;
				try
				{
					saveOK = IOUtil.saveBitmap(localURL, bm, 90);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				if (saveOK)
				{
					//保存成功,则设置URL
					this.book.setBookCoverURL(localURL);
				}
				// The bitmap is released whether or not saving worked.
				bm.recycle();
			}

		}

		// Chapter order and offsets follow the UMD chapter block, so chapter i here is the same
		// entry getChapterText reads for index i.
		for (UMDChapter c : list)
		{
			ChapterInfo chapterInfo = new ChapterInfo();
			chapterInfo.setBookID(this.book.getBookID());
			chapterInfo.setTitle(c.title);
			chapterInfo.setOffset(c.offset);
			chapterInfo.setLength(c.length);
			chapters.add(chapterInfo);
		}
	}

	@Override
	public String getChapterText(int chapterIndex) throws Exception
	{
		if (this.umd == null)
		{
			UMDParser parser = new UMDParser();
			this.umd = parser.parse(new File(this.filePath));
		}

		if (umd == null)
			throw new Exception("mUMD is null");
		if (umd.getChapterBlock() == null)
			throw new Exception("mUMD Block is null");
		if (umd.getChapterBlock().chapters == null || umd.getChapterBlock().chapters.size() == 0)
			throw new Exception("mUMD Block chapter is null");
		if (StringUtil.isEmpty(umd.getContent()))
			throw new Exception("mUMD content is null");

		// Offset and length index into the one content string. For example, offset 1200 and length
		// 300 return characters 1200 to 1499. An index or span out of range throws from List.get
		// or substring.
		UMDChapter c = umd.getChapterBlock().chapters.get(chapterIndex);
		String content=this.umd.getContent();
		return content.substring(c.offset, c.offset+c.length);

	}

	@Override
	public ArrayList<ContentItem> buildShowableList(String chapterContent, int chapterIndex) throws Exception
	{
		long startTS = System.currentTimeMillis();
		ArrayList<ContentItem> result = new ArrayList<ContentItem>();
		// Group 1 of each pattern is the link. The first matches img tags with an optionally
		// quoted src; the second matches image tags whose xlink:href must be quoted.
		String strImageURL = "<img[^>]*\\s+src\\s*=\\s*['\"]*([^'\"]+)['\"]*[^>]*>";
		String strImage2URL = "<image[^>]*\\s+xlink:href\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
		// A null chapter becomes two full-width spaces and so lays out as a single blank line.
		if (chapterContent == null)
			chapterContent = "　　";
		// Keeps only the body text: '<html><body class=a>Hi</body>' yields 'Hi'. Only
		// all-lowercase or all-uppercase tags are found; without them the whole text is used.
		int iStart = chapterContent.indexOf("<body");
		if (iStart > -1)
		{
			iStart = chapterContent.indexOf(">", iStart) + 1;
		} else
		{
			iStart = chapterContent.indexOf("<BODY");
			iStart = iStart > -1 ? chapterContent.indexOf(">", iStart) + 1 : 0;
		}
		int iEnd = chapterContent.lastIndexOf("</body>");
		iEnd = iEnd == -1 ? chapterContent.lastIndexOf("</BODY>") : iEnd;
		iEnd = iEnd == -1 ? chapterContent.length() : iEnd;
		String strContent = chapterContent.substring(iStart, iEnd).trim().replace("&gt;", ">");
		Queue<String> queue_image_link = new ConcurrentLinkedQueue<String>();
		// 01 提取图片链接
		Matcher matcher = Pattern.compile(strImageURL, Pattern.CASE_INSENSITIVE).matcher(strContent);
		// All img links are queued before any image links, so queue order is by tag kind first and
		// position second.
		while (matcher.find())
			queue_image_link.add(matcher.group(1));
		matcher = Pattern.compile(strImage2URL, Pattern.CASE_INSENSITIVE).matcher(strContent);
		while (matcher.find())
			queue_image_link.add(matcher.group(1));
		if (queue_image_link.size() > 0)
		{
			String imageLink =null;
			// Each queued link becomes an image item followed by two blank text items, polling
			// until the queue yields null or an empty link.
			while (!StringUtil.isEmpty((imageLink = queue_image_link.poll())))
			{
				addItem(new ImageItem(imageLink), result);
				addItem(new TextItem("　　"), result);
				addItem(new TextItem("　　"), result);
			}
		}
		strContent = TextUtil.normalize(strContent);
		boolean imageBegin = true;
		// A leading separator would make split's first piece empty. Prefixing '...' fills it, and
		// the loop then starts at 1. For example, '##i#abc##p#def' becomes '...##i#abc##p#def',
		// which splits into '...' and 'abc##p#def', and only the second piece is laid out.
		if (strContent.startsWith(IMAGE_SEPARATOR))
		{
			strContent = "..." + strContent;
			imageBegin = false;
		}
		String[] imgSplits = strContent.split(IMAGE_SEPARATOR);
		for (int imgSplitIndex = (imageBegin ? 0 : 1); imgSplitIndex < imgSplits.length; imgSplitIndex++)

		{
			String imgSplit = imgSplits[imgSplitIndex];
			// Blank pieces are skipped completely, including the image that would follow them.
			if (imgSplit.trim().length() < 1)
				continue;
			boolean hasBottomImg = true;
			String[] paragraphSplits = imgSplit.split(PARAGRAPH_SEPARATOR);
			// For the first piece after a leading separator, the next queued image goes above its
			// paragraphs instead of below.
			if (imgSplitIndex == 1 && !imageBegin)
			{
				String p = queue_image_link.poll();
				if (p != null)
				{
					addItem(new ImageItem(p), result);
					addItem(new TextItem("　　"), result);
				}
				hasBottomImg = false;
			}
			for (int paragraphSplitIndex = 0; paragraphSplitIndex < paragraphSplits.length; paragraphSplitIndex++)
			{
				String paragraphSplit = paragraphSplits[paragraphSplitIndex];
				// Empty paragraphs, as between two adjacent separators, are kept as a blank
				// full-width indent.
				if (paragraphSplit == null || paragraphSplit.length() == 0)
				{
					paragraphSplit = "　　";
				}
				// Long paragraphs are cut into MAX_CHUNK_LENGTH pieces; 4500 characters give
				// chunks of 2000, 2000 and 500.
				if (paragraphSplit.length() > MAX_CHUNK_LENGTH)
				{
					int start = 0;
					while (start < paragraphSplit.length())
					{
						int end = start + MAX_CHUNK_LENGTH;
						end = end > paragraphSplit.length() ? paragraphSplit.length() : end;
						if (start == end)
							break;
						String cutText = paragraphSplit.substring(start, end);
						appendParagraph(result, cutText);
						start = start + MAX_CHUNK_LENGTH;
					}
				} else
					appendParagraph(result, paragraphSplit);
			}
			if (hasBottomImg)
			{
				String p = queue_image_link.poll();
				if (p != null)
				{
					addItem(new ImageItem(p), result);
					addItem(new TextItem("　　"), result);
				}
			}
		}
		// Links still queued after the last piece are appended at the end, each followed by one
		// blank line.
		while (!queue_image_link.isEmpty())
		{
			String p = queue_image_link.poll();
			if (p != null)
			{
				addItem(new ImageItem(p), result);
				addItem(new TextItem("　　"), result);
			}
		}
		long useTime = System.currentTimeMillis() - startTS;
		LogUtil.i(logTag, "createShowableList(),mShowableList.size()=" + result.size() + ",usedTime=" + useTime);
		// Callers always get at least one item.
		if (result.size() == 0)
		{
			addItem(new TextItem("　　"), result);
		}
		return result;
	}

	/**
	 * 添加显示的内容项
	 * 
	 * @param item
	 * @param list
	 */
	private void addItem(ContentItem item, ArrayList<ContentItem> list)
	{
		// An image item is pointed at a local file named after the link's file name under the
		// image dir. The link is fetched with a blocking GET only when that file is missing. Any
		// exception leaves the item's text as the original link.
		if (item instanceof ImageItem)
		{
			String url = item.getText();
			try
			{
				url = StringUtil.getFileName(url);
				url = PathUtil.getImageDir() + url;
				if (!IOUtil.fileExist(url))
				{
					Response res = (Response) OKHttpUtil.execute(OKHttpUtil.buildRequest(item.getText(), HttpUtil.Method.GET, null, null), null);
					if (res != null && res.isSuccessful())
					{
						IOUtil.saveFileForInputStream(url, res.body().byteStream());
					}
					// The response is closed whether or not it succeeded.
					if (res != null)
						res.close();
				}
				// Reached whenever nothing threw, so the local path is set even after an
				// unsuccessful GET.
				item.setText(url);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		list.add(item);
	}

}
