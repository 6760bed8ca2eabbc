/*
 * Builds a Country from a decimal MCC string such as "404"; a non-numeric string throws
 * NumberFormatException.
 */
package com.brivovia.payment.sdk.model;

import com.brivovia.payment.ui.MccCodeLoader;

public class CountryUtil {

	/** The country of an MCC code, such as "404", named by the loaded MCC table. */
	public static Country fromCode(String code) {
		int mccCode = Integer.parseInt(code);
		return new Country(mccCode, MccCodeLoader.getCodeName(mccCode));
	}
}
