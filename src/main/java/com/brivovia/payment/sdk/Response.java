/*
 * A mutable holder that the SDK fills before passing it to a listener's onSuccessful.
 */
package com.brivovia.payment.sdk;

import android.os.Bundle;

/**
 * What a listener is handed on success: the type of event (100 is initialization) and, for an
 * order, its extras (trade_id, order_time, ext_info).
 */
public class Response {
	private int type;
	/**
	 * Starts as an empty Bundle, so getExtras returns null only after setExtras is given null.
	 */
	private Bundle extras = new Bundle();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Bundle getExtras() {
		return extras;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}
}
