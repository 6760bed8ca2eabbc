/*
 * Every method returns a new drawable on each call, so a change to one view's drawable never
 * affects another view.
 */
package com.brivovia.payment.ui.style;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * The pages' backgrounds, drawn in code so the SDK ships without resources.
 */
public class DrawableFactory {

	public static Drawable roundRect(int color, int radiusPx) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radiusPx);
		return drawable;
	}

	public static Drawable selector(Drawable normal, Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		// The pressed entry is added first because StateListDrawable uses the first entry that
		// matches; the empty state set after it matches every state.
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[0], normal);
		return drawable;
	}

	public static Drawable background() {
		return new ColorDrawable(0xFFF4F4F4);
	}
}
