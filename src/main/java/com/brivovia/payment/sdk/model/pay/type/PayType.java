/*
 * Parses one pay type from the server's JSON. All four fields are required, so a missing one makes
 * the constructor throw JSONException. selected is the only mutable field; it starts false and is
 * set only from outside this class.
 */
package com.brivovia.payment.sdk.model.pay.type;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One way to pay, as the server sends it: {"pay_type_id":1, "denominations":["0"],
 * "min_amount":"1", "max_amount":"100"}. Amounts are strings; a denomination of "0" means any.
 */
public class PayType {
	private final int payTypeId;
	/**
	 * Kept in the server's order; getDenominations returns this list itself, so changes made
	 * through it alter this pay type.
	 */
	private final ArrayList<String> denominations = new ArrayList<String>();
	private final String minAmount;
	private final String maxAmount;
	private boolean selected = false;

	public PayType(JSONObject json) throws JSONException {
		payTypeId = json.getInt("pay_type_id");
		JSONArray values = json.getJSONArray("denominations");
		for (int i = 0; i < values.length(); i++) {
			denominations.add(values.getString(i));
		}
		minAmount = json.getString("min_amount");
		maxAmount = json.getString("max_amount");
	}

	public int getPayTypeId() {
		return payTypeId;
	}

	public ArrayList<String> getDenominations() {
		return denominations;
	}

	public String getMinAmount() {
		return minAmount;
	}

	public String getMaxAmount() {
		return maxAmount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
