/*
 * Binds one bookshelf grid cell that shows only a cover, for a book, a book group or an advert
 * slot held as the item's data. bindItem first sets the overlay flags through updateVisibility and
 * updateCheckState, then starts loading the cover. refreshItem redoes only the flags, and
 * recycleItem clears the image. Covers load asynchronously through ImageLoadTask or
 * GroupCoverLoadTask, and each callback checks that the holder is still bound to the entity it was
 * started for before it shows the bitmap. The holder keeps the bitmap it shows in currentBitmap
 * and recycles the old one whenever a newer one replaces it.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.task.GroupCoverLoadTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserUtil;

import java.io.File;

/**
 * 书籍封面  列表项
 */
public class ShelfBookCoverHolder extends BaseCoverHolder{
    ImageView coverView;
    ImageView checkedView;
    ImageView updateFlagView;
    View lastReadTagView;
    View editBgFlagView;
    View identificationView;

    /**
     * Book id of the add-book placeholder cell, which gets a fixed drawable and never shows the
     * checkbox or the edit background.
     */
    private static final String DEFAULT_BOOK_ID = "DEFAULT";
    /**
     * Shared by every instance and set only once, by the first constructor call, to 1dp converted
     * to pixels for that context.
     */
    private static int borderWidth = 0;
    private final String TAG=ShelfBookCoverHolder.class.getSimpleName();

    /**
     * Bitmap this holder last put into coverView. It is recycled when a newer cover replaces it or
     * when the item is recycled.
     */
    Bitmap currentBitmap;
    /**
     * Target width passed to every load task so that decoded covers are sized for this cell.
     */
    private final int imageWidth;

    public ShelfBookCoverHolder(View itemView,Context context,int imageWidth) {
        super(itemView,context);
        this.imageWidth=imageWidth;
        if(borderWidth==0)
        {
            borderWidth=ScreenUtil.dip2px(context,1f);
        }
    }

    @Override
    protected void initViews(View itemView) {
        coverView = (ImageView) findView(R.id.item_book_shelf_iv);
        checkedView = (ImageView) findView(R.id.item_book_shelf_checked);
        updateFlagView = (ImageView) findView(R.id.item_book_shelf_update_flag);
        lastReadTagView = findView(R.id.item_book_shelf_last_read_tag_tv);
        editBgFlagView = findView(R.id.item_book_shelf_edit_bg_flag_tv);
        identificationView = findView(R.id.item_book_shelf_iv_identification);
    }

    @Override
    protected void bindItem() {
        if(getItem()!=null)
        {
            // Flag setup and cover loading are in separate try blocks, so an exception while
            // setting flags still lets the cover load, and the reverse.
            try {
                this.updateVisibility();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                loadCover();
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void recycleItem() {
        try {
            // The view is cleared before the bitmap is recycled so that it never draws a recycled
            // bitmap.
            coverView.setImageBitmap(null);
            this.recycleBitmap(currentBitmap);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void refreshItem() {
        // Only the flags are redone here and the cover is left as it is, so a state change such as
        // entering edit mode starts no new image load.
        if(getItem()!=null)
        {
            try {
                this.updateVisibility();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void destroyItem() {
    }

    private void updateVisibility()
    {
        // These flags are reset first so that a reused holder does not keep the previous item's
        // last-read tag or update marker.
        lastReadTagView.setVisibility(View.GONE);
        coverView.setVisibility(View.VISIBLE);
        updateFlagView.setVisibility(View.GONE);
        if ((getItem()).getData() instanceof Book) {
            updateCheckState();
            Book book=this.getEntity();
            if(BookShelfFragment.hasUpdate(book)){
                updateFlagView.setVisibility(View.VISIBLE);
            }else{
                updateFlagView.setVisibility(View.GONE);
            }
            // This must run after updateCheckState, which may have just shown the checkbox and
            // edit background in edit mode. The add-book cell hides them again.
            if(DEFAULT_BOOK_ID.equals(book.getBookID()))
            {
                checkedView.setVisibility(View.GONE);
                editBgFlagView.setVisibility(View.GONE);
            }
        } else if ((getItem()).getData() instanceof BookGroup) {
            updateCheckState();
        }else if((getItem()).getData() instanceof AdvertLocationItem){
            // Advert slots never show selection controls, and their item state is not consulted.
            checkedView.setVisibility(View.GONE);
            editBgFlagView.setVisibility(View.GONE);
        }
    }


    private void updateCheckState()
    {
        // A null state hides both selection views and returns early, so the checkbox image is not
        // updated.
        BookShelfItemState state = (BookShelfItemState) (getItem()).getState();
        if (state == null) {
            checkedView.setVisibility(View.GONE);
            editBgFlagView.setVisibility(View.GONE);
            return;
        }
        if (state.isEditMode()) {
            // In edit mode the checkbox shows and the last-read tag is hidden, even for the book
            // that was read last.
            if (checkedView.getVisibility() != View.VISIBLE) {
                checkedView.setVisibility(View.VISIBLE);
            }
            lastReadTagView.setVisibility(View.GONE);
            editBgFlagView.setVisibility(View.VISIBLE);
        } else {
            editBgFlagView.setVisibility(View.GONE);
            checkedView.setVisibility(View.GONE);
            Object obj=getItem().getData();
            if(obj instanceof Book)
            {
                String bookID=((Book)obj).getBookID();
                String currentReadBookID= UserUtil.getLastReadBookId();
                // The tag shows only when the stored last-read id is non-empty and equals this
                // book's id, ignoring case.
                if(StringUtil.isNotEmpty(currentReadBookID)&&currentReadBookID.equalsIgnoreCase(bookID))
                {
                    lastReadTagView.setVisibility(View.VISIBLE);
                }
                else
                {
                    lastReadTagView.setVisibility(View.GONE);
                }
            }else
            {
                lastReadTagView.setVisibility(View.GONE);
            }
        }

        //修改当前节点选择状态
        if (state.isChecked()) {
            // The checkbox image follows the checked flag even while the checkbox is hidden, so it
            // is already correct when edit mode shows it.
            checkedView.setImageResource(R.drawable.cb_book_shlef_checked);
        } else {
            checkedView.setImageResource(R.drawable.cb_book_shlef_normal);
        }
    }

    private void loadCover()
    {
        // Books try sources in this order: a non-empty saved cover file, then a non-empty default
        // cover file read through a file: URL, then the generic cover URL for downloaded or online
        // books, and last a drawable chosen by book type.
        if ((getItem()).getData() instanceof Book) {
            final Book book = this.getEntity();
            if(DEFAULT_BOOK_ID.equals(book.getBookID()))
            {
                coverView.setBackgroundResource(0);
				coverView.setImageResource(R.drawable.bookshelf__add_book_view_bg);
            }
            else {
				String savePath = PathUtil.getCoverPath(book);
                File saveFile = new File(savePath);
                if (saveFile.exists() && saveFile.length() > 0) {
                    // The URL is passed empty because a non-empty cover already exists at
                    // savePath.
                    loadCoverImage(book.getBookID(), "", savePath);
                } else {
                    String defaultCover = PathUtil.getDefaultCoverPath(book);
                    File defaultCoverFile = new File(defaultCover);
                    if (defaultCoverFile.exists() && defaultCoverFile.length() > 0) {
                        // The default cover is loaded from its own file through a file: URL, while
                        // savePath is still passed as the task's save path.
                        loadCoverImage(book.getBookID(), "file:" + defaultCoverFile.getAbsolutePath(), savePath);
                    } else {
                        if (book.isDownloadBook() || book.getBookType() == Book.BookType.ONLINE) {
                            String coverURL = book.getGenericBookCoverURL();
                            if (StringUtil.isNotEmpty(coverURL)) {
                                loadCoverImage(book.getBookID(), coverURL, savePath);
                            } else {
                                // A downloaded or online book with no cover URL gets the generic
                                // book drawable directly and starts no task.
                                coverView.setImageResource(R.drawable.ic_book_default);
                            }
                        } else {
                            if (book.getBookType() == Book.BookType.TXT || book.getBookType() == Book.BookType.PDF||
                                    book.getBookType() == Book.BookType.EBK2||book.getBookType()== Book.BookType.UMD) {
                                // Each of these local-type branches ends in setDefaultCover, which
                                // picks the drawable from the book type.
                                setDefaultCover(book);
                            } else if (book.getBookType() == Book.BookType.EPUB) {
                                setDefaultCover(book);
                            } else {
                                setDefaultCover(book);
                            }
                        }

                    }
                }
            }
        } else if ((getItem()).getData() instanceof BookGroup) {
            // The folder drawable stays as a placeholder until the group cover task delivers a
            // bitmap for this group.
            coverView.setBackgroundResource(0);
			coverView.setImageResource(R.drawable.bookfolder);
			BookGroup group = this.getEntity();
			try {
				loadGroupCover(group);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else if ((getItem()).getData() instanceof AdvertLocationItem) {
			AdvertLocationItem item=this.getEntity();
			// A positive resource id means a bundled image, so nothing is loaded.
			if(item.getImgResId()>0){
                coverView.setImageResource(item.getImgResId());
			}else{
				String savePath=PathUtil.getAdvertCoverPath(item);
                File saveFile = new File(savePath);
                if (saveFile.exists()) {
                    // A cached advert cover whose file is 4 hours old or more (1000*60*60*4 =
                    // 14,400,000 ms) is deleted before loading. A file that is 3 hours old is
                    // kept.
                    if ((System.currentTimeMillis() - saveFile.lastModified() >= 1000 * 60 * 60 * 4)) {
                        saveFile.delete();
                    }
                }
                // For adverts the cover URL also serves as the uuid, which is why the callbacks
                // compare against getCoverUrl().
                loadCoverImage(item.getCoverUrl(), item.getCoverUrl(),savePath);
			}
        }
    }

    /**
     * coverId becomes the task's uuid and records which entity asked for the cover. Both callbacks
     * compare it with the entity bound at the moment they run, because the holder may have been
     * rebound in the meantime.
     */
    private void loadCoverImage(String coverId, final String url,final String savePath) {
        ImageLoadTask task=new ImageLoadTask(getContext(),url,savePath) {
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                //holder 已被复用，结果不再对应当前条目
                if (ShelfBookCoverHolder.this.getEntity() instanceof Book) {
                    Book book = ShelfBookCoverHolder.this.getEntity();
                    // Book ids are compared ignoring case. On a mismatch the bitmap is recycled
                    // and the current item's cover stays.
                    if (!this.getUuid().equalsIgnoreCase(book.getBookID())) {
                        recycleBitmap(bitmap);
                        return;
                    }
                }
                if (ShelfBookCoverHolder.this.getEntity() instanceof AdvertLocationItem) {
                    AdvertLocationItem item = ShelfBookCoverHolder.this.getEntity();
                    if (!this.getUuid().equalsIgnoreCase(item.getCoverUrl())) {
                        recycleBitmap(bitmap);
                        return;
                    }
                }
                if (ShelfBookCoverHolder.this.getEntity() instanceof BookGroup) {
                    // only books and adverts load here: the result is an earlier item's
                    recycleBitmap(bitmap);
                } else {
                    // The new bitmap is set on the view before the old one is recycled, so the
                    // view never holds a recycled bitmap.
                    coverView.setImageBitmap(bitmap);
                    if (currentBitmap != null) {
                        recycleBitmap(currentBitmap);
                    }
                    currentBitmap = bitmap;
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                e.printStackTrace();
                LogUtil.e(ShelfBookCoverHolder.this.TAG,"this.url="+getUrl()+",savePath="+getSavePath()+",book coverImage load Exception:",e);
                // A failure for an item no longer bound changes nothing.
                Object data = (ShelfBookCoverHolder.this.getItem()).getData();
                // For a group, or for any other data, shownId is null and equalsIgnoreCase(null)
                // is false, so the method returns without changing the view.
                String shownId = data instanceof Book ? ((Book) data).getBookID()
                        : data instanceof AdvertLocationItem ? ((AdvertLocationItem) data).getCoverUrl() : null;
                if (!this.getUuid().equalsIgnoreCase(shownId)) {
                    return;
                }
                // currentBitmap is recycled but the field still refers to it. Because
                // recycleBitmap checks isRecycled, a later call on the same bitmap does nothing.
                if (currentBitmap != null) {
                    coverView.setImageBitmap(null);
                    recycleBitmap(currentBitmap);
                }
                if ((ShelfBookCoverHolder.this.getItem()).getData() instanceof Book) {
                    Book book = (Book) (ShelfBookCoverHolder.this.getItem()).getData();
                    setDefaultCover(book);
                }else
                {
                    // After the uuid check only adverts reach this branch, and they fall back to
                    // the folder drawable.
                    coverView.setImageResource(R.drawable.bookfolder);
                }
            }
        };
        // The uuid must be set before execute so that the callbacks can compare it.
        task.setUuid(coverId);
        task.setImageWidth(imageWidth);
        task.execute();
    }

    /**
     * Picks a bundled placeholder by book type. PDF and PDFV2 share one image, ONLINE uses the
     * generic book image, and any unlisted type gets the folder image.
     */
    private void setDefaultCover(Book book) {
        if (DEFAULT_BOOK_ID.equals(book.getBookID())) {
            coverView.setImageResource(R.drawable.bookshelf__add_book_view_bg);
        }
        else if (book.getBookType() == Book.BookType.TXT) {
            coverView.setImageResource(R.drawable.cover_default_txt);
        } else if (book.getBookType() == Book.BookType.EPUB) {
            coverView.setImageResource(R.drawable.cover_default_epub);
        } else if (book.getBookType() == Book.BookType.PDF) {
            coverView.setImageResource(R.drawable.cover_default_pdf);
        } else if (book.getBookType() == Book.BookType.PDFV2) {
            coverView.setImageResource(R.drawable.cover_default_pdf);
        } else if (book.getBookType() == Book.BookType.ONLINE) {
            coverView.setImageResource(R.drawable.ic_book_default);
        }else if (book.getBookType() == Book.BookType.EBK2) {
            coverView.setImageResource(R.drawable.cover_default_ebk2);
        } else if (book.getBookType() == Book.BookType.UMD) {
            coverView.setImageResource(R.drawable.cover_default_umd);
        }else {
            coverView.setImageResource(R.drawable.bookfolder);
        }
    }

    /**
     * The cast is unchecked and its type comes from the caller's target. Assigning the result to
     * the wrong type throws ClassCastException, so callers test instanceof first.
     */
    private <T extends AdapterEntity> T getEntity() {
        return (T) (getItem()).getData();
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so calling this again on the same bitmap
        // does nothing.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Group covers are matched by group id instead of a uuid. applyBitmap keeps the result only
     * while the bound entity is a group with the same id. Otherwise the result is released and
     * the shown cover stays.
     */
    private void loadGroupCover(BookGroup group) {
        if (group != null) {
        	new GroupCoverLoadTask(getContext(),group.getGroupId(),imageWidth){

                @Override
                protected boolean showLoading() {
                    return false;
                }

                @Override
                protected void onSuccess(Object o) throws Exception {
                    // The untyped result is cast to Bitmap and handed to applyBitmap.
                    applyBitmap((Bitmap)o);
                }

                protected void applyBitmap(Bitmap result) throws Exception {
                	// The base onSuccess runs before the bound entity is checked and before the
                	// result is shown or released.
                	super.onSuccess(result);
                	AdapterEntity entity = getEntity();
                    boolean needReleaseImageBitmap = false;
                    if (entity instanceof BookGroup) {
                        int groupId = ((BookGroup) entity).getGroupId();
                        if (groupId == getGroupId()) {
                        	coverView.setImageBitmap(result);
                            if (currentBitmap != null) {
                                recycleBitmap(currentBitmap);
                            }
                            currentBitmap = result;
                        }else{
                            needReleaseImageBitmap = true;
                        }
                    } else {
                        needReleaseImageBitmap = true;
                    }
                    if(needReleaseImageBitmap){
                        recycleBitmap(result);
                    }
                }
            }.execute();
        }
    }
}
