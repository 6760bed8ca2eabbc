/*
 * ARGB colour constants for the views that the SDK builds in code.
 */
package com.brivovia.payment.ui.style;

public class Colors {
	/** Orange, lighter than its pressed shade. */
	public static final int BACK_BUTTON_COLOR = 0xFFF5A623;
	/** Dark grey, readable on the page's light background. */
	public static final int TIPS_TEXT_COLOR = 0xFF555555;
}
