/*
 * Makes an indeterminate spinner for pages that are waiting; it sets no size or layout.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

public class ProgressViewFactory {

	public static View create(Context context) {
		ProgressBar progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		return progress;
	}
}
