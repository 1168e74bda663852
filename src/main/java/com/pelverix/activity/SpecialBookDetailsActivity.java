package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelverix.model.Book;
import com.pelverix.model.Special;

/**
 * The books of one series (book list), listed as a book list; in a reward series a tap on a book opens its reward
 * ranking instead of its details.
 */
public class SpecialBookDetailsActivity extends BookListActivity {

    public static Intent getLaunchIntent(Context context, Special special, boolean reward) {
        Intent intent = new Intent(context, SpecialBookDetailsActivity.class);
        putExtraData(intent, special);
        intent.putExtra("reward", reward);
        return intent;
    }

    public static Intent createIntent(Context context, String seriesId) {
        Intent intent = new Intent(context, SpecialBookDetailsActivity.class);
        putExtraData(intent, new Special(seriesId, "书单详情"));
        return intent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object data = parent.getItemAtPosition(position);
        if (getIntent().getBooleanExtra("reward", false) && data instanceof Book) {
            startActivity(GrantedUploadBookPersonActivity.createIntent(this, (Book) data));
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }
}
