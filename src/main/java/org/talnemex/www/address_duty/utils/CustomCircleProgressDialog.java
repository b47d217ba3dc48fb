/*
 * Shows a title-less dialog whose whole content is inflated from the custom_circle_progress layout
 * when it is constructed.
 */
package org.talnemex.www.address_duty.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import org.talnemex.www.address_duty.R;

public class CustomCircleProgressDialog extends Dialog {
    private TextView progressTextTv;
    private TextView progressCntTv;

    public CustomCircleProgressDialog(Context context) {
        super(context);

        // The no-title request must come before setContentView, or the platform throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_circle_progress);
    }
}
