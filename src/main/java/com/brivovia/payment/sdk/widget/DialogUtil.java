/*
 * Builds the country picker from MccCodeLoader.mccCodes, in the table's index order, inside a
 * ScrollView of fixed height. The dialog only reports the choice through the callback. Dismissing
 * it and acting on the code are left to the caller.
 */
package com.brivovia.payment.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivovia.payment.callback.Callback;
import com.brivovia.payment.ui.MccCodeLoader;
import com.brivovia.payment.ui.style.Colors;
import com.brivovia.payment.util.DeviceUtil;

public class DialogUtil {

	/**
	 * A dialog listing the countries of the MCC table, the first one chosen; OK hands the chosen
	 * MCC code to the callback. It cannot be dismissed without a choice.
	 */
	public static Dialog createCountryDialog(Activity activity, int panelHeight, String title, String tips,
			String okText, final Callback callback) {
		Dialog dialog = new Dialog(activity);
		dialog.setTitle(title);
		// Not cancelable, so back presses and taps outside the dialog do not close it.
		dialog.setCancelable(false);

		int padding = DeviceUtil.dipToPx(16, activity);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(padding, 0, padding, padding);

		TextView tipsTxt = new TextView(activity);
		tipsTxt.setText(tips);
		tipsTxt.setTextColor(Colors.TIPS_TEXT_COLOR);
		content.addView(tipsTxt);

		final RadioGroup countries = new RadioGroup(activity);
		// Reads the static table directly, so the MCC codes must be loaded before the dialog is
		// built; otherwise the list is empty.
		for (int i = 0; i < MccCodeLoader.mccCodes.size(); i++) {
			RadioButton country = new RadioButton(activity);
			// The button's id is its MCC code, so the checked id is the choice.
			country.setId(MccCodeLoader.mccCodes.keyAt(i));
			country.setText(MccCodeLoader.mccCodes.valueAt(i));
			countries.addView(country);
		}
		if (MccCodeLoader.mccCodes.size() > 0) {
			// Checks the first entry in advance, so OK yields a real code whenever the table is
			// not empty.
			countries.check(MccCodeLoader.mccCodes.keyAt(0));
		}
		ScrollView panel = new ScrollView(activity);
		panel.addView(countries);
		// panelHeight is in pixels; SDKActivity passes 240 dip through dipToPx, which gives 360 px
		// at density 1.5.
		content.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, panelHeight));

		Button okBtn = new Button(activity);
		okBtn.setText(okText);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty table nothing is checked and RadioGroup reports -1, which is
				// passed on as the code.
				callback.onEvent(countries.getCheckedRadioButtonId());
			}
		});
		content.addView(okBtn);

		dialog.setContentView(content);
		return dialog;
	}
}
