// Stand-in for the com.core.sdk framework (not served by any registry): called once a view has been laid out.
package com.core.sdk.core;

import android.view.View;

public interface OnViewSizeConfirmed {

    void onViewSizeConfirmed(View view, int width, int height);
}
