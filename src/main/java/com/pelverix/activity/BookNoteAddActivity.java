/*
 * Lets the reader add or edit a remark on a passage stored in a PageInfoPositionRecord that
 * arrives in the launching Intent. onCreate reads the record through getExtraData, shows its
 * original text and any existing remark, and sizes the remark editor once its layout is known. The
 * complete button validates the remark, sets the record's action, state and timestamps, saves it
 * through the injected DAO and returns it to the caller with RESULT_OK. The back button only
 * finishes, so no result is set.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import theme.ThemeManager;

import com.core.sdk.core.OnViewSizeConfirmed;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

import roboguice.inject.InjectView;

/**
 * Description : 阅读中，添加书笔记的act
 */
public class BookNoteAddActivity extends SupperActivity implements View.OnClickListener {

    @InjectView(R.id.act_book_add_note_complete_tv)
    TextView completeButton;

    @InjectView(R.id.act_book_add_note_back_iv)
    RelativeLayout backButton;

    @InjectView(R.id.act_book_add_note_mark_tv)
    EditText remarkEdit;

    @InjectView(R.id.act_book_add_note_original_tv)
    TextView originalText;

    @InjectView(R.id.act_book_add_note_night_view)
    TextView nightView;

    @Inject
    PageInfoPositionRecordDao recordDao;

    /**
     * Set from the launch extras in onCreate and changed in saveNote before it is saved and
     * returned; onCreate dereferences it without a null check.
     */
    PageInfoPositionRecord record = null;

    /**
     * The record travels through putExtraData and is read back by getExtraData in onCreate; a
     * caller must use startActivityForResult to receive the saved record.
     */
    public static Intent createIntent(Context context, PageInfoPositionRecord record) {
        Intent intent = new Intent(context, BookNoteAddActivity.class);
        putExtraData(intent, record);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_book_note_add;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        record = (PageInfoPositionRecord) getExtraData();

        completeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The stored text separates paragraphs with the "##p#" marker, which becomes a line break
        // for display only; the record itself keeps the marker.
        originalText.setText(record.getOriginalText().replace("##p#","\n"));

        String remarkText = record.getRemarksText();
        // A null or whitespace-only remark leaves the editor empty; otherwise the cursor is placed
        // after the existing text.
        if(remarkText!=null&&remarkText.trim().length()>0){
            remarkEdit.setText(remarkText);
            remarkEdit.setSelection(remarkText.length());
        }

        String theme = ThemeManager.getInstance().getThemeName();
        if (theme.equals("night")) {
            nightView.setVisibility(View.VISIBLE);
        }

        // Stretch the remark editor down to 40dp above the bottom of the screen
        calcViewSize(remarkEdit,new OnViewSizeConfirmed() {
            @Override
            public void onViewSizeConfirmed(View view, int width, int height) {
                // Example: with the editor's top at y=300px on a 1920px-high screen and 40dp equal
                // to 120px at 3x density, h = 1920 - 300 - 120 = 1500px. A negative y is treated
                // as 0.
                int[] location=new int[2];
                BookNoteAddActivity.this.remarkEdit.getLocationOnScreen(location);
                int y=location[1];
                if(y<0) y=0;
                int bottomMargin=ScreenUtil.dip2px(view.getContext(),40);
                int h=SupperApplication.getScreenHeight()-y-bottomMargin;
                ViewGroup.LayoutParams remarkEditLayoutParams=BookNoteAddActivity.this.remarkEdit.getLayoutParams();
                // When the editor has no layout params yet, new ones are created at full width.
                if(remarkEditLayoutParams==null){
                    remarkEditLayoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h);
                }else{
                    remarkEditLayoutParams.height=h;
                }
                BookNoteAddActivity.this.remarkEdit.setLayoutParams(remarkEditLayoutParams);

            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == completeButton) {
            saveNote(view);
        } else if (view == backButton) {
            finish();
        }
    }

    private void saveNote(View view) {
        String remark = remarkEdit.getText().toString();
        // An empty remark shows a toast and keeps the screen open without saving.
        if (StringUtil.isEmpty(remark)) {
            ToastUtil.show(this, "请输入备注!");
            return;
        }

        long now = System.currentTimeMillis();

        record.setRemarksText(remark);
        record.setActionType(1);
        // Existing rows are marked with opState 1; new records get createTime set to now.
        if (recordDao.exists(record)) {// 如果数据库有,就只是更新状态为update
            record.setOpState(1);
        } else {
            record.setCreateTime(now);
        }
        // Also covers stored records whose createTime is zero or negative, so a saved record
        // always has a positive creation time.
        if(record.getCreateTime()<=0){
            record.setCreateTime(now);
        }
        record.setLastModifyTime(now);

        recordDao.saveOrUpdate(record);

        Intent intent = new Intent();
        // The caller reads the updated record from the "data" extra.
        intent.putExtra("data", record);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


}
