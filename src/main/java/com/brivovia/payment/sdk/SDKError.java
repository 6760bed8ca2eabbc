/*
 * An exception that carries a numeric code next to its message, for example 4201 when no country
 * is chosen.
 */
package com.brivovia.payment.sdk;

public class SDKError extends Exception {
	private final int code;

	public SDKError(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
