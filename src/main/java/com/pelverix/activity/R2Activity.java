package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.core.sdk.core.ActionBarMenu;
import com.pelverix.R;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.PayType;

/**
 * 充值第二步: the recharge levels of the payment method chosen in {@link R1Activity}.
 */
public class R2Activity extends SupperActivity {

    public static Intent createIntent(Context context, PayType payType, String pageFrom) {
        Intent intent = new Intent(context, R2Activity.class);
        putExtraData(intent, payType);
        intent.putExtra("page_from", pageFrom);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_simple;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("金币充值");
    }
}
