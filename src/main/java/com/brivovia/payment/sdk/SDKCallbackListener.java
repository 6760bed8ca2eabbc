/*
 * Receives the outcome of initialization or of an order: either a success code with its Response,
 * or an SDKError.
 */
package com.brivovia.payment.sdk;

/**
 * The game's listener, put in GlobalData.callbacks.
 */
public interface SDKCallbackListener {
	void onSuccessful(int code, Response response);

	void onErrorResponse(SDKError error);
}
