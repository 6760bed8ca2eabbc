/*
 * One generic event hook; each caller decides what arguments onEvent carries.
 */
package com.brivovia.payment.callback;

public interface Callback {
	void onEvent(Object... value);
}
