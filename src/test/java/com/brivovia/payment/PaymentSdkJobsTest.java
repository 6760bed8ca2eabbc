/*
 * Drives the SDK through Robolectric against a local PaymentServer that is restarted for every
 * test and serves four pay types for MCC 520. The @Before method wipes every GlobalData field a
 * test can touch, because that state is static and would otherwise leak from one test to the next.
 * It also points api_url at the server. Background work is awaited by polling a condition while
 * idling the main looper, since results reach the listeners through posted runnables.
 */
package com.brivovia.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivovia.payment.config.PaymentConfig;
import com.brivovia.payment.sdk.Product;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKActivity;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.global.GlobalData;
import com.brivovia.payment.sdk.init.SDKInitializer;
import com.brivovia.payment.sdk.model.Country;
import com.brivovia.payment.sdk.model.pay.type.PayType;
import com.brivovia.payment.stub.PaymentServer;
import com.brivovia.payment.ui.LanguageLoader;
import com.brivovia.payment.ui.MccCodeLoader;
import com.brivovia.payment.ui.page.PayTypeFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The payment SDK's jobs, from SDKActivity or their public call, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentSdkJobsTest {
	/**
	 * Four pay types: type 1 takes any amount from 1 to 100, type 2 only 10 or 50, type 3 exactly
	 * 10, and type 4 any amount from 20 to 500.
	 */
	private static final String PAY_TYPES = "[{pay_type_id:1, denominations:['0'], min_amount:'1', max_amount:'100'},"
			+ "{pay_type_id:2, denominations:['10','50'], min_amount:'1', max_amount:'100'},"
			+ "{pay_type_id:3, denominations:['10'], min_amount:'10', max_amount:'10'},"
			+ "{pay_type_id:4, denominations:['0'], min_amount:'20', max_amount:'500'}]";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One listener serves both the INITSDK and PAY registrations; each test follows a single flow,
	 * so the listener's fields belong to that flow.
	 */
	private final Listener listener = new Listener();
	private PaymentServer server;

	/** The game's listener: it keeps what it was handed. */
	static class Listener implements SDKCallbackListener {
		/**
		 * volatile because the listener may be called on another thread while the test thread
		 * polls it.
		 */
		volatile Integer code;
		volatile Response response;
		volatile SDKError error;

		public void onSuccessful(int code, Response response) {
			this.response = response;
			this.code = code;
		}

		public void onErrorResponse(SDKError error) {
			this.error = error;
		}

		boolean answered() {
			// Either a success code or an error ends the wait; response alone is not checked,
			// because code is set after it.
			return code != null || error != null;
		}
	}

	@Before
	public void startServer() throws Exception {
		GlobalData.initOptions.clear();
		GlobalData.callbacks.clear();
		GlobalData.pendingOrders.clear();
		GlobalData.queryOrders.clear();
		GlobalData.country = null;
		GlobalData.config = null;
		GlobalData.initialized = false;
		// A fresh server for every test, so counters such as queryCount start at zero.
		server = PaymentServer.start();
		server.setPayTypes(520, new JSONArray(PAY_TYPES));
		// Every SDK call in these tests reaches this server through the api_url option that
		// callApi reads.
		GlobalData.initOptions.put("api_url", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the background work is done. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// A ten-second limit; the assertion fails the test instead of letting it hang when the
		// condition never holds.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Idling runs the runnables the SDK posted to the main looper, such as
			// OrderQueryService's result post.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Collects, depth-first, the text of every TextView, Buttons included since Button extends
	 * TextView.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The view showing the text; the README's example presses buttons with it too. */
	public static View find(View view, String text) {
		// Matches the exact whole text; the first match in depth-first order wins, so when texts
		// repeat the earlier view is returned.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private SDKActivity chooseCountry() {
		// Must be set before the activity is built, because onCreate reads the option only once.
		GlobalData.initOptions.put("show_country_choice", true);
		GlobalData.callbacks.put("INITSDK", listener);
		return Robolectric.buildActivity(SDKActivity.class).setup().get();
	}

	private ActivityController<SDKActivity> startPayment(String tradeId) {
		GlobalData.callbacks.put("PAY", listener);
		// The extras match what SDKActivity copies into the pending order: trade_id, order_time
		// and ext_info.
		return Robolectric.buildActivity(SDKActivity.class, new Intent(app, SDKActivity.class)
				.putExtra("trade_id", tradeId).putExtra("order_time", "2026-12-15 10:00:00").putExtra("ext_info", "table-7"))
				.setup();
	}

	private static List<Integer> ids(List<PayType> payTypes) {
		List<Integer> ids = new ArrayList<Integer>();
		for (PayType payType : payTypes) {
			ids.add(payType.getPayTypeId());
		}
		return ids;
	}

	@Test
	public void countryChoiceSavesItAndFetchesItsPayTypes() throws Exception {
		SDKActivity activity = chooseCountry();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View content = dialog.findViewById(android.R.id.content);
		assertEquals("Select your country", shadowOf(dialog).getTitle());
		assertTrue(texts(content).containsAll(Arrays.asList(LanguageLoader.getString("selectCountryDialogTips"),
				"India", "Indonesia", "Thailand", "OK")));
		// Checking Thailand makes 520 the dialog's answer, the one MCC the server has pay types
		// for.
		find(content, "Thailand").performClick();
		find(content, "OK").performClick();

		// The choice is expected to be saved in the Init preferences as 520 and in
		// GlobalData.country as Thailand.
		assertTrue(app.getSharedPreferences("Init", Context.MODE_PRIVATE).getBoolean("hadSetCountryCode", false));
		assertEquals("520", app.getSharedPreferences("Init", Context.MODE_PRIVATE).getString("countryCode", null));
		assertEquals("Thailand", GlobalData.country.getName());
		waitFor(() -> GlobalData.initialized);
		// Success code 1, with type 100 marking the initialization event.
		assertEquals(Integer.valueOf(1), listener.code);
		assertEquals(100, listener.response.getType());
		// The config keeps all four types in the server's order; filtering comes later and does
		// not remove any of them.
		assertEquals(Arrays.asList(1, 2, 3, 4), ids(GlobalData.config.getPayInfo().getPayTypes()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void countryChoiceWithTheServerDownReportsTheError() throws Exception {
		chooseCountry();
		// The server is stopped after the dialog is up, so the OK click meets a closed port and
		// init fails with 4202.
		server.stop();
		find(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "OK").performClick();
		waitFor(listener::answered);
		assertEquals(4202, listener.error.getCode());
		assertFalse(GlobalData.initialized);
	}

	@Test
	public void payTypeFilterAppliesTheRules() throws Exception {
		GlobalData.country = new Country(520, "Thailand");
		// Called directly on the test thread, so the config is ready without any waiting.
		SDKInitializer.init();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a SIM, a type 2 product priced 10 keeps only types 3 and 4, and type 1 is left
		// unselected.
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		List<PayType> withoutSim = PayTypeFilter.filterPayTypes(app, new Product(2, "10"), true);
		assertEquals(Arrays.asList(3, 4), ids(withoutSim));
		assertFalse(GlobalData.config.getPayInfo().getPayTypes().get(0).isSelected());

		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
		// With a SIM, a type 1 product priced 10 keeps types 1 to 3 and selects the first; type 4
		// is dropped because 10 is below its minimum of 20.
		List<PayType> item = PayTypeFilter.filterPayTypes(app, new Product(1, "10"), true);
		assertEquals(Arrays.asList(1, 2, 3), ids(item));
		assertTrue(item.get(0).isSelected());
		// At 100, type 2 has no 100 denomination and type 3 is fixed at 10, so only types 1 and 4
		// remain.
		assertEquals(Arrays.asList(1, 4), ids(PayTypeFilter.filterPayTypes(app, new Product(1, "100"), true)));
		// Passing false instead of true leaves types 1 and 3 for the same product.
		assertEquals(Arrays.asList(1, 3), ids(PayTypeFilter.filterPayTypes(app, new Product(1, "10"), false)));
		// With the SIM ready, a type 2 product priced 10 keeps types 1, 3 and 4.
		assertEquals(Arrays.asList(1, 3, 4), ids(PayTypeFilter.filterPayTypes(app, new Product(2, "10"), true)));
	}

	@Test
	public void initWithoutCountryFails() {
		// init must fail before any network call while GlobalData.country is null, which @Before
		// guarantees.
		try {
			SDKInitializer.init();
			throw new AssertionError("init without a country passed");
		} catch (SDKError error) {
			assertEquals(4201, error.getCode());
		}
	}

	@Test
	public void enquiryQueriesThePendingOrderAndHandsTheGameItsUnpaidResult() throws Exception {
		SDKActivity activity = startPayment("T-1").get();
		View page = activity.findViewById(android.R.id.content);
		assertTrue(texts(page).containsAll(Arrays.asList("Payment in progress", LanguageLoader.getString("progressContentTips"),
				"Enquiry", "Back to game", "Cancel")));
		View tips = find(page, LanguageLoader.getString("progressContentTips"));
		// The spinner is expected to be the first sibling of the tips text.
		assertTrue(((ViewGroup) tips.getParent()).getChildAt(0) instanceof ProgressBar);
		// SDKActivity stored the trade as a pending order during onCreate.
		assertEquals(1, GlobalData.pendingOrders.size());

		// After Enquiry, both order lists empty out, the server is asked twice, and the unpaid
		// status 0 arrives as the error code.
		find(page, "Enquiry").performClick();
		assertEquals("Checking your order...", ShadowToast.getTextOfLatestToast());
		waitFor(listener::answered);
		assertEquals(0, GlobalData.pendingOrders.size());
		assertEquals(0, GlobalData.queryOrders.size());
		assertEquals(2, server.queryCount("T-1"));
		assertEquals(0, listener.error.getCode());
		assertTrue(activity.isFinishing());
		// Once the page is done, queryPage is expected to be cleared, so later results reach no
		// page.
		assertNull(GlobalData.queryPage);
	}

	@Test
	public void paidOrderReachesTheGameAsSuccess() throws Exception {
		// Marked paid before the page starts, so the first query already answers paid and polling
		// stops after one call.
		server.markPaid("T-2");
		SDKActivity activity = startPayment("T-2").get();
		find(activity.findViewById(android.R.id.content), "Enquiry").performClick();
		waitFor(listener::answered);
		assertEquals(Integer.valueOf(1), listener.code);
		// The success Response carries the intent's extras, so the game can match the trade id.
		assertEquals("T-2", listener.response.getExtras().getString("trade_id"));
		assertEquals(1, server.queryCount("T-2"));
	}

	@Test
	public void pageClosesOnBackToGameBackAndCancel() {
		SDKActivity toGame = startPayment("T-3").get();
		// Back to game closes with RESULT_OK, while the back key and Cancel both close with
		// RESULT_CANCELED.
		find(toGame.findViewById(android.R.id.content), "Back to game").performClick();
		assertTrue(toGame.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(toGame).getResultCode());

		SDKActivity back = startPayment("T-4").get();
		back.onBackPressed();
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());

		SDKActivity cancelled = startPayment("T-5").get();
		find(cancelled.findViewById(android.R.id.content), "Cancel").performClick();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void rotationLaysTheButtonsOutAgain() {
		ActivityController<SDKActivity> controller = startPayment("T-6");
		// The row is found as the parent of the Enquiry button; in portrait it is stacked
		// vertically.
		LinearLayout buttonRow = (LinearLayout) find(controller.get().findViewById(android.R.id.content), "Enquiry").getParent();
		assertEquals(LinearLayout.VERTICAL, buttonRow.getOrientation());
		// After the switch to landscape, the same row object is expected to become horizontal, so
		// the page is not rebuilt.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(LinearLayout.HORIZONTAL, buttonRow.getOrientation());
	}

	@Test
	public void comingBackToTheFrontQueriesTheOrder() throws Exception {
		ActivityController<SDKActivity> controller = startPayment("T-7");
		// Going through stop and restart makes SDKActivity.onRestart call the page's
		// onResultQuery, which queries the order without any button press.
		controller.pause().stop().restart().start().resume();
		waitFor(listener::answered);
		assertEquals(2, server.queryCount("T-7"));
		assertEquals(0, listener.error.getCode());
	}

	@Test
	public void languageFileFollowsTheLocale() throws Exception {
		// Locale is global JVM state, so the original is restored in finally even when an
		// assertion fails.
		Locale locale = Locale.getDefault();
		try {
			Locale.setDefault(Locale.FRANCE);
			LanguageLoader.getInstance(app).loadStrings();
			assertEquals("Vérifier", LanguageLoader.getString("enquiryBtnTxt"));
			// A value that contains '=' is expected to come through intact, and the German locale
			// is expected to get the English text.
			assertEquals("a=b", LanguageLoader.getString("formula"));
			Locale.setDefault(Locale.GERMANY);
			LanguageLoader.getInstance(app).loadStrings();
			assertEquals("Enquiry", LanguageLoader.getString("enquiryBtnTxt"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void mccTableLoads() throws Exception {
		// The table is expected to hold six entries, with India at 404 and no name for 999.
		MccCodeLoader.getInstance(app).loadMccCodes();
		assertEquals("India", MccCodeLoader.getCodeName(404));
		assertNull(MccCodeLoader.getCodeName(999));
		assertEquals(6, MccCodeLoader.mccCodes.size());
	}

	@Test
	public void channelIdIsSaved() {
		// saveChannelId is expected to write through GlobalData.appContext, which nothing else
		// sets in this test.
		GlobalData.appContext = app;
		PaymentConfig.saveChannelId("ch-9");
		assertEquals("ch-9", app.getSharedPreferences("com.brivovia.payment.sdk.pref", Context.MODE_PRIVATE)
				.getString(PaymentConfig.KEY_CHANNEL_ID, null));
	}
}
