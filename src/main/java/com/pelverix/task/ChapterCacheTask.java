/*
 * Reports whether a book is on the shelf and picks upcoming chapters to pre-download.
 * cacheChapters reads the stored book, sets the reading activity's shelf status, and sends message
 * 123456 to the handler with arg1 1 or 0. It then builds chaptersToCache from the locally stored
 * chapter list within network and config limits. The shelf flag is the return value on every path;
 * callers read getChaptersToCache afterwards, which stays null when selection stops before it
 * starts.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.enums.BookDBStatus;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.VipInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChapterCacheTask extends BaseTask<Boolean> {

	@Inject
	BookDao bookDao;

	private Book book;

	private List<OnLineChapterInfo> chaptersToCache=null;

	private Handler handler;

	public ChapterCacheTask(Context context,Book book,Handler handler) {
		super(context);
		this.book=book;
		this.handler=handler;
	}



	@Override
	public Boolean call() throws Exception {
		return cacheChapters();
	}

	public Boolean cacheChapters() throws Exception {
		Book dbBook=bookDao.getBook(book.getBookID());
		// A book is on the shelf when it is stored and its primary category, after
		// StringUtil.replaceTrim_R_N, is not "0"; a missing book is not on the shelf.
		boolean added_shelf=dbBook==null?false:!"0".equals(StringUtil.replaceTrim_R_N(dbBook.getPrimaryCategory()));
		BookReadingActivityNew.setOpenBookShelfStatus(added_shelf?BookDBStatus.exists:BookDBStatus.unexists);
		//添加确认
		if(handler!=null){
			Message message=handler.obtainMessage();
			message.what=123456;
			message.arg1=added_shelf?1:0;
			handler.sendMessage(message);
		}

		//预加载下一章
		try {
			// Caching is skipped when there is no stored chapter list, no network, or a GPRS
			// connection.
			List<OnLineChapterInfo> chapters = DownloadOnLineFreeBookTask.loadChapterList(book.getBookID());
			if (chapters == null || chapters.size() == 0) {
				return added_shelf;
			}
			if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
				return added_shelf;
			}
			if (NetworkUtil.isGPRS(SupperApplication.getInstance())) {
				return added_shelf;
			}
			UmengAllConfig allConfig= UserUtil.getUmengAllConfig();
			// The limit is the wifi count on wifi and the 3g count otherwise, both from
			// UmengAllConfig; a limit of 0 disables caching.
			int canCacheCount = allConfig.getChapterCacheByWifi();
			int canCacheCountWF=canCacheCount;
			int canCacheCount_3g = allConfig.getChapterCacheBy3g();
			if (NetworkUtil.isWifi(SupperApplication.getInstance())) {
				canCacheCount = canCacheCountWF;
			}else {
				canCacheCount=canCacheCount_3g;
			}
			if(canCacheCount==0){
				return added_shelf;
			}
			this.chaptersToCache=new ArrayList<OnLineChapterInfo>();
			boolean vipFree=hasVipFreeTime();
			// Walks chapters in list order: cached ones are skipped, paid ones are taken only with
			// VIP free time, and the loop stops at the limit or the first uncached paid chapter.
			// Example: limit 3, chapters free, free cached, paid, free, without VIP gives only the
			// first; with VIP the first and the paid one.
			for (OnLineChapterInfo temp:chapters){
				if(isChapterCached(temp)){
					continue;
				}
				if(temp.getCoin()>0&&!vipFree){
					//需要金币并且非VIP
				}else {
					this.chaptersToCache.add(temp);
				}
				if(chaptersToCache.size()>=canCacheCount){
					break;
				}
				if(temp.getCoin()>0){//第一个可访问的收费章节
					//不再下载后面章节了
					break;
				}
			}
		}catch (Exception e){
			// Any error ends selection quietly, keeping the chapters chosen so far, and the shelf
			// flag is still returned.
			e.printStackTrace();
		}
		return added_shelf;
	}

	@Override
	protected boolean showLoading() {
		return false;
	}

	private boolean hasVipFreeTime(){
		// True only for a VIP book while the cached VipInfo has positive free time.
		long t=0l;
		if(book!=null&&book.isVip()){
			VipInfo vipInfo=UserUtil.getVipInfo();
			if(vipInfo!=null){
				t=vipInfo.getVipFreeTime();
			}
		}
		return t>0;
	}


	private boolean isChapterCached(OnLineChapterInfo chapterInfo){
		File file=new File(PathUtil.getChapterFilePath(book.getBookID(),chapterInfo.getId()));
		// Files of 10 bytes or fewer count as not cached, so they are chosen again.
		return file.exists()&&file.isFile()&&file.length()>10;
	}

	public List<OnLineChapterInfo> getChaptersToCache() {
		return chaptersToCache;
	}
}
