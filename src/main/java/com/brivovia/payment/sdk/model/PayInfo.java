/*
 * Parses pay_info.pay_types into PayType objects in the server's order; one malformed entry makes
 * the whole parse fail with JSONException.
 */
package com.brivovia.payment.sdk.model;

import com.brivovia.payment.sdk.model.pay.type.PayType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo {
	/**
	 * getPayTypes returns this same list, not a copy, so changes to its PayTypes, such as
	 * setSelected, are seen by every later reader.
	 */
	private final List<PayType> payTypes = new ArrayList<PayType>();

	public PayInfo(JSONObject json) throws JSONException {
		JSONArray types = json.getJSONArray("pay_types");
		for (int i = 0; i < types.length(); i++) {
			payTypes.add(new PayType(types.getJSONObject(i)));
		}
	}

	/** In the server's order; PayTypeFilter prefers the first. */
	public List<PayType> getPayTypes() {
		return payTypes;
	}
}
