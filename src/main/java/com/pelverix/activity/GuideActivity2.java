package com.pelverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.util.UserUtil;

/**
 * The guide shown on the first run. Its start button marks the guide as shown and leads on to the
 * reading preference choice.
 */
public class GuideActivity2 extends SupperActivity implements View.OnClickListener {

    @Override
    protected int getContentView() {
        return R.layout.act_guide2;
    }

    @Override
    protected boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        find(R.id.act_guide2_start_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UserUtil.setGuideFlag(1);
        // PreferenceChoiceActivity reads this location back as coming from the guide.
        Intent intent = PreferenceChoiceActivity.createIntent(this, getLocation());
        intent.putExtra("where_are_you_from", GuideActivity2.class.getName());
        startActivity(intent);
        finish();
    }
}
