package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

import com.pelverix.enums.VIPReqType;
import com.pelverix.model.BookItemResult;
import com.pelverix.task.VipBookQueryTask;

/**
 * The VIP books of one kind of request (a VIPReqType value) for one id, e.g. a sub-category,
 * titled with its name; without an id, the VIP books of every category. One page.
 */
public class NewBookListActivity extends BookListActivity {

    private static final int PAGE_SIZE = 20;

    public static Intent createIntent(Context context, int reqType, String id, String name) {
        Intent intent = new Intent(context, NewBookListActivity.class);
        intent.putExtra("req_type", reqType);
        intent.putExtra("id", id);
        intent.putExtra("title", name);
        return intent;
    }

    @Override
    protected void loadPage(int page) {
        if (page > 1) {
            showBooks(page, null);
            loadFinished();
            return;
        }
        VIPReqType reqType = VIPReqType.Category;
        for (VIPReqType type : VIPReqType.values()) {
            if (type.value == getIntent().getIntExtra("req_type", reqType.value)) {
                reqType = type;
            }
        }
        String id = getIntent().getStringExtra("id");
        new VipBookQueryTask(this, reqType, id == null ? "" : id, PAGE_SIZE) {
            @Override
            protected void onSuccess(Object result) throws Exception {
                showBooks(1, ((BookItemResult) result).getBooks());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadFinished();
            }
        }.execute();
    }
}
