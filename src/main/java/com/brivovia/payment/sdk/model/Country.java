/*
 * An immutable country: its MCC code, which is sent to the server at init, and its display name.
 */
package com.brivovia.payment.sdk.model;

public class Country {
	private final int code;
	private final String name;

	public Country(int code, String name) {
		this.code = code;
		this.name = name;
	}

	/** The country's mobile country code (MCC). */
	public int getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
