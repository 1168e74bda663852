/*
 * Defines the contract for a paged book reader: styling, parsing chapters, turning a chapter's
 * text into display items, and stepping between pages. It also holds the separator and size
 * constants that implementations share.
 */
package com.pelverix.core.old;

import android.graphics.Paint;

import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;

import java.util.ArrayList;

public interface PageProvider
{
	/**
	 * 默认的最大字符串切分长度
	 */
	final static int MAX_CHUNK_LENGTH = 2000;
	/**
	 * 章节内容中的图片标识符
	 */
	final static String IMAGE_SEPARATOR = "##i#";
	/**
	 * 章节内容中分段标识符
	 */
	final static String PARAGRAPH_SEPARATOR = "##p#";

	/**
	 * 缓存中最多缓存的字符数
	 */
	final static int MAX_BUFFER_SIZE = 20480;

	boolean isFirstPage();

	boolean isLastPage();

	void setStyle(ReaderStyle readerStyle);

	/**
	 * UmdBookReader parses the file on its first call and rebuilds its chapter list on every call.
	 */
	void parseChapters() throws Exception;

	/**
	 * 构造当前的预览内容
	 * 
	 * @param chapterContent
	 * @param chapterIndex
	 * @return
	 */
	ArrayList<ContentItem> buildShowableList(String chapterContent, int chapterIndex) throws Exception;

	boolean isFirstChapter();

	boolean isLastChapter();

	/**
	 * Returns a chapter's raw text, which buildShowableList then turns into display items.
	 */
	String getChapterText(int chapterIndex) throws Exception;

	PageInfo getNextPageInfo() throws Exception;

	PageInfo getPrevPageInfo() throws Exception;

	PageInfo getCurrentPageInfo() throws Exception;

	Paint getPaint();

	ReadRecord getReadRecord();

	public void release();
}
