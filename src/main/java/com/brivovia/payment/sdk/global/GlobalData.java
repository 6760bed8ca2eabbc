/*
 * Static fields shared by the activity, the pages, the initializer and the query service. Nothing
 * here resets itself, so callers and tests must clear these fields before reuse. initialized,
 * config and queryPage are volatile so that a write on one thread is seen by the others.
 */
package com.brivovia.payment.sdk.global;

import android.content.Context;

import com.brivovia.payment.callback.Callback;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.model.Config;
import com.brivovia.payment.sdk.model.Country;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The SDK's shared state. The order lists are touched from the UI thread and from workers, so
 * they are safe to walk while another thread changes them.
 */
public class GlobalData {
	/**
	 * Set in SDKActivity.onCreate; it is null until the first SDKActivity is created.
	 */
	public static Context appContext = null;

	/** True reads the language and MCC files from the app's assets, false from the class path. */
	public static boolean useAssets = false;

	/** "show_country_choice" (Boolean), and "api_url", a payment server other than PaymentConfig's. */
	public static HashMap<String, Object> initOptions = new HashMap<String, Object>();

	/**
	 * Must be set before SDKInitializer.init, which throws code 4201 while this is null.
	 */
	public static Country country = null;

	/** The game's listeners: "INITSDK" hears initialization, "PAY" an order's result. */
	public static HashMap<String, SDKCallbackListener> callbacks = new HashMap<String, SDKCallbackListener>();

	public static volatile boolean initialized = false;

	/** What the payment server answered for the chosen country. */
	public static volatile Config config = null;

	/** Each entry maps one trade id to its order. */
	public static List<HashMap<String, JSONObject>> pendingOrders = new CopyOnWriteArrayList<HashMap<String, JSONObject>>();
	/**
	 * Orders handed to OrderQueryService, which removes each one after querying it, whatever the
	 * result.
	 */
	public static List<HashMap<String, JSONObject>> queryOrders = new CopyOnWriteArrayList<HashMap<String, JSONObject>>();

	/** Hears OrderQueryService's results. */
	public static volatile Callback queryPage = null;
}
