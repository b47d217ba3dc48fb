/*
 * Shows a title-less dialog with the custom_dialog_progress layout, requesting no title before
 * setContentView as the platform requires.
 */
package org.talnemex.www.address_duty.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import org.talnemex.www.address_duty.R;

public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_progress);
	}

}
