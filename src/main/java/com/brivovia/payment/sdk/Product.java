/*
 * An immutable pair of product type and price, with the price held as a string like the server's
 * pay-type amounts.
 */
package com.brivovia.payment.sdk;

/**
 * What the game sells. Type 1 must match a pay type's denominations and amount range; Google pay
 * is not offered for type 2.
 */
public class Product {
	private final int type;
	private final String price;

	public Product(int type, String price) {
		this.type = type;
		this.price = price;
	}

	public int getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}
}
