package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.HobbyAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.holder.BatchBuyState;
import com.pelverix.model.BookHobby;
import com.pelverix.service.SettingService;
import com.pelverix.task.ProgressBooleanTask;
import com.pelverix.util.UserUtil;

import roboguice.inject.InjectView;

/**
 * Shows three BookHobby choices as a single-select list, saves the chosen one and then finishes
 * with RESULT_OK.
 */
public class PreferenceChoiceActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    HobbyAdapter adapter;

    @InjectView(R.id.act_pf_choice_list_view)
    ListView listView;

    View confirmButton;

    TextView title;
    TextView listLine1;
    TextView listLine2;

        private volatile String fromLocation = "";

    /**
     * Before each draw, sizes both line views to the title's current width when it changed, so they
     * follow the title after every layout (setting them always would lay out again before every
     * frame). Returning true lets the frame draw. The listener stays registered
     * until onDestroy.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            int titleWidth = title.getWidth();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listLine1.getLayoutParams();
            if (params.width == titleWidth) {
                return true;
            }
            params.width = titleWidth;
            listLine1.setLayoutParams(params);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) listLine2.getLayoutParams();
            params1.width = titleWidth;
            listLine2.setLayoutParams(params1);
            return true;
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.act_pf_choice;
    }

    /**
     * fromLocation must not be null. Its URI is stored under "from_loc", which onCreate reads back
     * for saveHobby.
     */
    public static Intent createIntent(Context context,Location fromLocation){
        Intent intent = new Intent(context,PreferenceChoiceActivity.class);
        intent.putExtra("from_loc", fromLocation.getUri());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Header and footer go in before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        initHeaderAndFooter();
        adapter = new HobbyAdapter(this);
        // The adapter must exist before initHobbies fills it.
        initHobbies(UserUtil.getPerfId());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // If the extra is absent this stays null, and the equalsIgnoreCase checks in saveHobby
        // then simply fail.
        this.fromLocation = this.getIntent().getStringExtra("from_loc");
    }

    private void initHeaderAndFooter() {
        View header = LayoutInflater.from(this).inflate(R.layout.header_pf_choice_layout, null);
        title = (TextView) header.findViewById(R.id.act_pf_choice_title);

        title.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        listLine1 = (TextView) header.findViewById(R.id.act_pf_choice_list_line1);
        listLine2 = (TextView) header.findViewById(R.id.act_pf_choice_list_line2);

        listView.addHeaderView(header);

        View footer = LayoutInflater.from(this).inflate(R.layout.footer_pf_choice_layout, null);
        confirmButton = footer.findViewById(R.id.act_pf_choice_btn_bobby_select_ok_tv);

        confirmButton.setOnClickListener(this);
        listView.addFooterView(footer);

    }

    /**
     * initHobbies always sets selectedHobby, so the confirm button normally saves. The activity
     * finishes only after the save task ends.
     */
    @Override
    public void onClick(View v) {
        if (selectedHobby != null){
            saveHobby(selectedHobby.getID());
        }else {
            this.finishWithResult();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.adapter!=null){
            this.adapter.destory();
        }
        title.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    /**
     * Rows are always listed as ids 2, 1, 22. A stored id of 3 marks row 22. Arriving with
     * "where_are_you_from" equal to the GuideActivity or GuideActivity2 URI forces id 2. If
     * nothing matches, the first row becomes selectedHobby even though its state stays unselected.
     */
    private void initHobbies(int checkId) {

        String fromLocationSplash=new Location(GuideActivity.class.getName()).getUri();
        String fromLocationGuide=new Location(GuideActivity2.class.getName()).getUri();
        String where_are_you_from = this.getIntent().getStringExtra("where_are_you_from");
        if(StringUtil.isNotEmpty(where_are_you_from) && (where_are_you_from.equals(fromLocationSplash)||where_are_you_from.equals(fromLocationGuide))){
            checkId=2;
        }
        adapter.addItem(new BookHobby(2), new BatchBuyState(checkId == 2));
        adapter.addItem(new BookHobby(1), new BatchBuyState(checkId == 1));
        adapter.addItem(new BookHobby(22), new BatchBuyState(checkId == 22 || checkId==3));

        for (AdapterItem<BookHobby, BatchBuyState> item : adapter.getItems()) {
            if (item.getState() != null && item.getState().isSelected()) {
                selectedHobby = item.getData();
                break;
            }
        }

        if (selectedHobby == null) {
            selectedHobby = adapter.getItem(0).getData();
        }

    }

    BookHobby selectedHobby = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count header rows. A negative result is the header and is ignored. A result
        // past the items is the footer row and is clamped to the last item. With 1 header and 3
        // items, position 4 becomes 3, then 2.
        position -= listView.getHeaderViewsCount();
        if (position >= 0) {
            if (position >= adapter.getCount()) {
                position = adapter.getCount() - 1;
            }
            selectedHobby = adapter.getItem(position).getData();
            int c = adapter.getCount();
            // Keep exactly one row selected.
            for (int i = 0; i < c; i++) {
                BatchBuyState state = adapter.getItem(i).getState();
                if (i == position) {
                    state.setSelected(true);
                } else {
                    state.setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Blocks a second save while a task runs. onFinally clears it.
     */
    boolean saving = false;

    private void saveHobby(final int hobbyId) {
        if (!saving) {
            saving = true;
            ProgressBooleanTask task = new ProgressBooleanTask(this, hobbyId) {

                @Override
                protected void onSuccess(Object o) throws Exception {
                    handleSuccess((Boolean)o);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    PreferenceChoiceActivity.this.showProgressDialog("");
                }

                // Announces the new hobby id in two ways: an in-process event with code 227, and
                // the broadcast action.
                protected void handleSuccess(Boolean ignore) throws Exception {
                    super.onSuccess(ignore);
                    BaseEvent baseEvent = new BaseEvent(Location.any, SettingService.EVENT_227);
                    baseEvent.setData(hobbyId);
                    PreferenceChoiceActivity.this.sendEvent(baseEvent);
                    PreferenceChoiceActivity.this.sendBroadcast(new Intent("com.pelverix.HOBBY_TAG_ID_CHANGED"));
                }

                // Runs on success and failure alike, so the screen always finishes and the guard
                // is always released.
                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    PreferenceChoiceActivity.this.syncHobbyAndFinish();
                    PreferenceChoiceActivity.this.closeProgressDialog();
                    PreferenceChoiceActivity.this.saving = false;
                }
            };
            // True when from_loc equals the LoginActivityNew or GuideActivity2 URI, ignoring case.
            boolean fromLoginOrGuide=false;
            String  fromLocationLogin=new Location(LoginActivityNew.class.getName()).getUri();
            String fromLocationGuide=new Location(GuideActivity2.class.getName()).getUri();
            if(fromLocationLogin.equalsIgnoreCase(this.fromLocation) || fromLocationGuide.equalsIgnoreCase(this.fromLocation)){
                fromLoginOrGuide=true;
            }
            task.setFromLoginOrGuide(fromLoginOrGuide);
            task.execute();
        }
    }

    /**
     * Here the extra is compared with the plain class name, not a Location URI. The stored version
     * is written only when it differs.
     */
    private void syncHobbyAndFinish() {
        String where_are_you_from = this.getIntent().getStringExtra("where_are_you_from");
        if (GuideActivity2.class.getName().equalsIgnoreCase(where_are_you_from)) {
            int currentCode = SettingService.getVersionCode();
            int firActivityVersion = UserUtil.getFirstActivityVersion();
            if (currentCode != firActivityVersion) {
                UserUtil.setFirstActivityVersion(currentCode);
            }
        }
        this.finishWithResult();
    }

    private void finishWithResult(){
        setResult(RESULT_OK);
        finish();
    }

}
