/*
 * Holds preference keys, a date pattern and endpoint constants, and stores the channel id in a
 * private shared-preferences file. The file is opened lazily from the global application context
 * the first time a save needs it.
 */
package com.brivovia.payment.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivovia.payment.sdk.global.GlobalData;

public class PaymentConfig {

	private static final String PREF_NAME = "com.brivovia.payment.sdk.pref";
	private static SharedPreferences preferences = null;
	public final static String SHARED_CHANNEL_ID_PREF = "shared_channel_id";
	
	public final static String KEY_PAY_TYPE = "pay_type";
	public final static String KEY_COUNTRY_VALUE = "country_value";
	public final static String KEY_CHANNEL_ID = "key_channel_id";
	public final static String KEY_UUID = "key_uuid";
	public final static String KEY_CURRENCY_VALUE = "currency_value";
	public final static String KEY_SCREEN_ORIENTATION = "screen_orientation";

	/**
	 * Opens the file only once and only after the global context exists; until then preferences
	 * stays null.
	 */
	private static synchronized void ensurePreferences() {
		if((null == preferences)&& ( null != GlobalData.appContext)) {
			preferences = GlobalData.appContext.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		}
	}

	/**
	 * Synchronized with ensurePreferences, so concurrent callers open the file once and do not
	 * interleave their edits.
	 */
	public static synchronized void saveChannelId(String channelId) {
		if(null == preferences) {
			ensurePreferences();
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(KEY_CHANNEL_ID, channelId);
		// commit writes to disk synchronously on the calling thread before returning.
		editor.commit();
	}
	public static final String LAST_SEND_TIME = "lastSendTime";
	public static final String SMS_SEND_TIME = "SMSSendTime";	
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";	
	public static final String PAYMENT_API_URL = "https://payment.9game.com/sdk/api.htm";
	public static final String LOG_API_URL = "http://sdk.payment.9game.com/sdk/log.htm";
}
