package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.PayTypeAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.holder.BatchBuyState;
import com.pelverix.model.PayType;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.recharge.RecItem;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.task.LoadRechargeConfigTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 充值第一步,选择支付方式,再点击跳转到{@link R2Activity}
 * */
public class R1Activity extends SupperActivity implements AdapterView.OnItemClickListener{

    @InjectView(R.id.act_goldcoin_recharge_pay_type_sgv)
    ListView payTypeListView;

    PayTypeAdapter adapter=null;

    /**
     * Written from the load callback and read on item clicks. It stays null until a non-null
     * config arrives.
     */
    volatile DataRecConfig recConfig=null;

    @Override
    protected int getContentView() {
        return R.layout.act_r1;
    }

    public static Intent createIntent(Context context, PAY_TYPE payType){
        Intent intent=new Intent(context,R1Activity.class);
        intent.putExtra("pay_type",payType.name());
        return intent;
    }

    public static Intent createIntentFrom(Context context,String pageFrom){
        Intent intent=new Intent(context,R1Activity.class);
        intent.putExtra("page_from",pageFrom);
        return intent;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("金币充值");
    }

    /** The purchase records, in the menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "购买记录");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            startActivity(BuyRecordListActivity.getLaunchIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private int payMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=this.getIntent();
        // Defaults to 0 when the extra is absent.
        this.payMoney=intent.getIntExtra("pay_money",0);
        this.adapter=new PayTypeAdapter(this);
        payTypeListView.setOnItemClickListener(this);
        payTypeListView.setAdapter(adapter);
        trackRechargeComing(SupperApplication.getInstance());
        loadRecConfig();
    }

    /**
     * Replacing the intent makes getPageFrom read page_from from the newest launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    private void loadRecConfig() {
        new LoadRechargeConfigTask(this) {

            @Override
            protected void onSuccess(Object o) throws Exception {
                onConfigLoaded((DataRecConfig) o);
            }

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
                R1Activity.this.showProgressDialog("");
            }

            // A null result leaves the list empty and recConfig null.
            protected void onConfigLoaded(DataRecConfig recConfig) throws Exception {
                super.onSuccess(recConfig);
                if (recConfig != null) {
                    R1Activity.this.recConfig = recConfig;
                    fillPayTypes(recConfig, R1Activity.this.adapter);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                R1Activity.this.closeProgressDialog();
            }
        }.execute();
    }

    /**
     * Rebuilds the list from scratch. Platform codes with no PayType are skipped, and qq_pay is
     * always left out. getPlatforms() must not return null.
     */
    public static void fillPayTypes(DataRecConfig recConfig, PayTypeAdapter adapter) {
        if (recConfig != null) {
            adapter.clearItems();
            List<Integer> platforms = recConfig.getPlatforms();
            for (Integer p : platforms) {
                PayType payType = RecItem.getPayType(PAY_TYPE.fromCode(p));
                if (payType != null&&payType.getType()!= PAY_TYPE.qq_pay) {
                    adapter.addItem(payType, new BatchBuyState(false));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null before a config is loaded. Otherwise it keeps the items whose platform bitmask
     * shares a bit with the pay type's flag. For example, platform 5 with flag 4 gives 4 and is
     * kept, while flag 2 gives 0 and is dropped.
     */
    public static List<RecItem> getRecItems(DataRecConfig recConfig, PAY_TYPE payType){
        if(recConfig==null)return null;
        List<RecItem> result=new ArrayList<RecItem>();
        List<RecItem> recItems=recConfig.getConfigs();
        for(RecItem recItem:recItems){
            int platform=recItem.getPlatform();
            if((platform & payType.platformFlag)>0){
                result.add(recItem);
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.adapter!=null){
            this.adapter.destory();
        }
    }

    private void trackRechargeComing(Context context) {
        MobclickAgent.onEvent(context, "recharge_comming");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent==payTypeListView){
            // The list has no headers, so the position indexes the adapter directly. Rows exist
            // only after recConfig was stored, so it is set here.
            PayType selectPayType= adapter.getItem(position).getData();
            List<RecItem> recItems = getRecItems(recConfig, selectPayType.getType());
            selectPayType.setLevels(recItems);
            Intent intent = R2Activity.createIntent(this, selectPayType,getPageFrom(this.getIntent()));
            this.startActivity(intent);
        }
    }

    /**
     * A missing or empty page_from falls back to the default label.
     */
    public static String getPageFrom(Intent intent){
        String pageFrom=intent.getStringExtra("page_from");
        if(StringUtil.isEmpty(pageFrom)){
            pageFrom="其它";
        }
        return  pageFrom;
    }
}
