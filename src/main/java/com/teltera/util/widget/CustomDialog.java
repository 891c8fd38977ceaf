/*
 * Wraps any view in a titleless dialog; the two-argument form lets a tap outside close it.
 */
package com.teltera.util.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * A dialog without title that shows the given view.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, View view) {
		this(context, view, false);
	}

	/**
	 * @param keepOnTouchOutside true for prompts that only their own buttons or Back close
	 */
	public CustomDialog(Context context, View view, boolean keepOnTouchOutside) {
		super(context);
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		// Inverted: false, the default, makes an outside tap cancel.
		setCanceledOnTouchOutside(!keepOnTouchOutside);
	}
}
