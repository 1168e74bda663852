// Replacement for cn.iwgang:familiarrecyclerview (not served by any registry): a RecyclerView that lays out as a vertical list unless its XML names a layout manager.
package cn.iwgang.familiarrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class FamiliarRecyclerView extends RecyclerView {

    public FamiliarRecyclerView(Context context) {
        this(context, null);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamiliarRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The standard app:layoutManager / android:orientation attributes are read by
        // RecyclerView itself; without them the list is linear and vertical.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }
}
