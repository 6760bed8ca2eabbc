/*
 * start walks GlobalData.queryOrders on the calling thread and blocks while each order is polled,
 * so it has to run off the main thread. Each order is claimed by setting isQuery under a lock on
 * its JSONObject, so two concurrent calls never query the same order. Each status is posted to the
 * main looper, where whatever page is in GlobalData.queryPage at that moment receives it.
 */
package com.brivovia.payment.sdk.query;

import android.content.Context;
import android.os.Handler;

import com.brivovia.payment.callback.Callback;
import com.brivovia.payment.sdk.global.GlobalData;
import com.brivovia.payment.sdk.init.SDKInitializer;
import com.brivovia.payment.sdk.log.Logger;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the payment server for the status of the orders in GlobalData.queryOrders and hands each
 * result to GlobalData.queryPage as onEvent(code, tradeId) on the main thread.
 */
public class OrderQueryService {
	private static final String TAG = "OrderQueryService";
	public static final int QUERY_FAILED = -1;
	public static final int STATUS_UNPAID = 0;
	public static final int STATUS_PAID = 1;
	/**
	 * The pause between attempts: an unpaid order polled twice waits 1 s in total.
	 */
	private static final long QUERY_INTERVAL_MS = 1000;

	/**
	 * Queries each order that no other call is querying, up to times times until it is paid, then
	 * takes it off the list.
	 */
	public static void start(Context context, int times) throws JSONException, InterruptedException {
		Handler mainHandler = new Handler(context.getMainLooper());
		// The CopyOnWriteArrayList iterator walks a snapshot, so removing an order below does not
		// disturb the loop.
		for (HashMap<String, JSONObject> order : GlobalData.queryOrders) {
			final String tradeId = order.keySet().iterator().next();
			JSONObject ext = order.get(tradeId);
			// The check and the set happen together under the lock; without it, two threads could
			// both see false and query the same trade.
			synchronized (ext) {
				if (ext.optBoolean("isQuery")) {
					continue;
				}
				ext.put("isQuery", true);
			}
			final int code = query(tradeId, times);
			// Removed whether the result is paid, unpaid or failed, so a later start does not
			// query it again.
			GlobalData.queryOrders.remove(order);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Read when the post runs, not when it was queued, so if the page cleared
					// queryPage in the meantime the result goes nowhere.
					Callback page = GlobalData.queryPage;
					if (page != null) {
						page.onEvent(code, tradeId);
					}
				}
			});
		}
	}

	private static int query(String tradeId, int times) throws InterruptedException {
		// Stays QUERY_FAILED only if every attempt throws or times is 0; a failed attempt keeps
		// the last good status.
		int code = QUERY_FAILED;
		// Stops at the first paid answer; with times 2, a paid order is asked once and an unpaid
		// one twice.
		for (int i = 0; i < times && code != STATUS_PAID; i++) {
			if (i > 0) {
				Thread.sleep(QUERY_INTERVAL_MS);
			}
			try {
				code = SDKInitializer.callApi("action=query&trade_id=" + URLEncoder.encode(tradeId, "UTF-8"))
					.getInt("status");
			} catch (Exception e) {
				Logger.error(TAG, "query of " + tradeId + " failed: " + e.getMessage());
			}
		}
		Logger.info(TAG, "order " + tradeId + " status " + code);
		return code;
	}
}
