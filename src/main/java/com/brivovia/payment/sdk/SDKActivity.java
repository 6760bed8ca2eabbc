/*
 * Hosts at most one BasePage for the life of the activity and passes the activity's lifecycle on
 * to it. onCreate first loads the language strings and the MCC table, and finishes at once if
 * either load fails. It then either opens the country dialog or records the trade from the intent
 * in GlobalData.pendingOrders and shows a PaymentProcessPage. Back, rotation, stop and restart go
 * to the page when there is one. Coming back to the front after a stop starts the page's result
 * query.
 */
package com.brivovia.payment.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivovia.payment.sdk.global.GlobalData;
import com.brivovia.payment.sdk.log.Logger;
import com.brivovia.payment.ui.LanguageLoader;
import com.brivovia.payment.ui.MccCodeLoader;
import com.brivovia.payment.ui.page.BasePage;
import com.brivovia.payment.ui.page.CountrySelectPage;
import com.brivovia.payment.ui.page.PaymentProcessPage;
import com.brivovia.payment.util.DeviceUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's start. With initOptions "show_country_choice" true it asks for the country; else it
 * shows the pending-payment page for the trade in its intent (trade_id, order_time, ext_info).
 */
public class SDKActivity extends Activity {
	private static final String TAG = "SDKActivity";

	/**
	 * Set by BasePage.show to the shown page's pageId; it is static, so every instance shares it.
	 */
	public static int currentPageId = 0;

	/**
	 * Stays null on the country-choice path, which is why every lifecycle override below checks
	 * for null.
	 */
	private BasePage page = null;

	/** Message 1000 closes the activity. */
	public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the loaders run, because they take this context and later code reads it from
		// GlobalData.
		GlobalData.appContext = getApplicationContext();
		try {
			LanguageLoader.getInstance(GlobalData.appContext).loadStrings();
			MccCodeLoader.getInstance(GlobalData.appContext).loadMccCodes();
		} catch (SDKError e) {
			Logger.error(TAG, e.getMessage());
			finish();
			return;
		}

		if (Boolean.TRUE.equals(GlobalData.initOptions.get("show_country_choice"))) {
			CountrySelectPage.create().show(this, DeviceUtil.dipToPx(240, this));
		} else {
			// The steps below never see a null Bundle; missing keys simply read as null.
			Bundle extras = (getIntent().getExtras() == null) ? new Bundle() : getIntent().getExtras();
			addPendingOrder(extras);
			page = new PaymentProcessPage();
			page.show(this, extras);
		}
	}

	/** The order waits in pendingOrders until the user asks for its result. */
	private void addPendingOrder(Bundle extras) {
		try {
			// The trade id is used both as the map key and as orderId; for example, trade T-1
			// becomes {T-1 -> {orderId:T-1, order_time, ext_info}}.
			JSONObject order = new JSONObject();
			order.put("orderId", extras.getString("trade_id"));
			order.put("order_time", extras.getString("order_time"));
			order.put("ext_info", extras.getString("ext_info"));
			HashMap<String, JSONObject> pendingOrder = new HashMap<String, JSONObject>();
			pendingOrder.put(extras.getString("trade_id"), order);
			GlobalData.pendingOrders.add(pendingOrder);
		} catch (JSONException e) {
			Logger.error(TAG, "pending order not kept: " + e.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		// With no page, or when the page does not handle the key, the default back handling
		// finishes the activity.
		if (page == null || !page.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (page != null) {
			page.onOrientationChanged(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (page != null) {
			page.onPageStop();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (page != null) {
			// onRestart follows only an onStop, so the query runs when the user returns to the
			// activity, never on its first start.
			page.onResultQuery();
		}
	}
}
