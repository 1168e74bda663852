// Stand-in for the com.core.sdk framework (not served by any registry): forwards a dialog's buttons to a callback.
package com.core.sdk.dialog;

import android.content.DialogInterface;
import android.os.Bundle;

/** Passes the positive button to {@link DialogCallBack#onOK} and any other button to {@link DialogCallBack#onCancel}. */
public class ProxyOnClickListener implements DialogInterface.OnClickListener {

    public interface DialogCallBack {
        void onOK(Bundle bundle);

        void onCancel(Bundle bundle);
    }

    private final DialogCallBack callBack;

    private final Bundle bundle;

    public ProxyOnClickListener(DialogCallBack callBack, Bundle bundle) {
        this.callBack = callBack;
        this.bundle = bundle;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (callBack == null) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            callBack.onOK(bundle);
        } else {
            callBack.onCancel(bundle);
        }
    }
}
