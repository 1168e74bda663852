// Stand-in for the com.core.sdk framework (not served by any registry): one row of a framework list adapter.
package com.core.sdk.ui.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/** A row's data and its state; a row reports a state change to the adapter that holds it. */
public class AdapterItem<D, S> {

    private final D data;

    private final S state;

    private final BaseAdapter adapter;

    public AdapterItem(D data, S state, BaseAdapter adapter) {
        this.data = data;
        this.state = state;
        this.adapter = adapter;
    }

    public D getData() {
        return data;
    }

    public S getState() {
        return state;
    }

    public void notifyStateChanged(View view, int position) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The row's view at position changed its content (e.g. its text was reformatted): it is laid out
     * again. The adapter is not told, since its rebind would change the view again.
     */
    public void notifyItemViewChanged(View view, int position) {
        if (view != null) {
            view.requestLayout();
        }
    }
}
