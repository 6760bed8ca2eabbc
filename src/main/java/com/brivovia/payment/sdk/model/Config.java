/*
 * Wraps the init answer's pay_info object; a missing or wrongly typed pay_info makes the
 * constructor throw JSONException.
 */
package com.brivovia.payment.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment server's answer to initialization: {"pay_info":{"pay_types":[...]}}.
 */
public class Config {
	private final PayInfo payInfo;

	public Config(JSONObject json) throws JSONException {
		payInfo = new PayInfo(json.getJSONObject("pay_info"));
	}

	public PayInfo getPayInfo() {
		return payInfo;
	}
}
