/*
 * Drives the plug-in end to end inside Robolectric and prints each result instead of asserting, so
 * only an exception makes it fail. The steps share static state and must run in this order: the
 * activity first, then GCM registration, then the payment SDK, then the install referrer. The
 * activity is stored in UnityPlayer.currentActivity, and GlobalData holds the SDK's options,
 * callbacks and results.
 */
package com.obledex.teenpatti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.brivovia.payment.PaymentSdkJobsTest;
import com.brivovia.payment.sdk.Response;
import com.brivovia.payment.sdk.SDKActivity;
import com.brivovia.payment.sdk.SDKCallbackListener;
import com.brivovia.payment.sdk.SDKError;
import com.brivovia.payment.sdk.global.GlobalData;
import com.brivovia.payment.sdk.model.pay.type.PayType;
import com.brivovia.payment.stub.PaymentServer;
import com.obledex.teenpatti.brivovia.GCMIntentService;
import com.prime31.UnityPlayerNativeActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example, which the plain test command does not run: the Unity host's part under
 * Robolectric. It starts the game's activity from a deep link, calls the plug-in as the game's
 * scripts would, opens the payment SDK's country choice, and prints what comes back. The two
 * deliveries from outside, the push service's answer and Play's referrer broadcast, are played by
 * hand.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setup() runs onCreate, which stores this activity in UnityPlayer.currentActivity for the
		// plug-in calls below; the link's host and path are what getAndConsumeDeepLinkData reads
		// later.
		Robolectric.buildActivity(UnityPlayerNativeActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.cardgame.example/table/42"))).setup();

		UnityGCMRegistrar.register("1234");
		// getNextStartedService pops the REGISTER intent that the registrar started, carrying the
		// sender "1234".
		System.out.println("GCM registration request: " + shadowOf(app).getNextStartedService());
		// A REGISTRATION intent with a registration_id makes GCMBaseIntentService store the id and
		// call onRegistered, which passes it on to Unity as GcmRegistrationIdUpdated.
		Robolectric.buildIntentService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("registration_id", "example-registration-id")).create().handleIntent();

		// The quotes make an empty answer visible; PluginJobsTest shows "" when neither a SIM
		// country nor a network country is set.
		System.out.println("country ISO: '" + UnityGCMRegistrar.getCountryIso() + "'");
		System.out.println("deep link: " + UnityGCMRegistrar.getAndConsumeDeepLinkData());
		// UnityPlayer.UnitySendMessage logs every message under "Unity" as object.method(param),
		// so this lists everything the game was told so far.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println("sent to Unity: " + item.msg);
		}

		PaymentServer server = PaymentServer.start();
		// Only country code 404 has pay types; an init request for any other country gets an empty
		// pay_types list.
		server.setPayTypes(404, new JSONArray("[{pay_type_id:1, denominations:['0'], min_amount:'1', max_amount:'500'}]"));
		// "api_url" sends the SDK's requests to the loopback server instead of the real one.
		GlobalData.initOptions.put("api_url", server.url());
		GlobalData.initOptions.put("show_country_choice", true);
		// The count of one is released by whichever callback comes first, success or error.
		final CountDownLatch answered = new CountDownLatch(1);
		GlobalData.callbacks.put("INITSDK", new SDKCallbackListener() {
			public void onSuccessful(int code, Response response) {
				System.out.println("payment SDK initialized: code " + code + ", type " + response.getType());
				answered.countDown();
			}

			public void onErrorResponse(SDKError error) {
				System.out.println("payment SDK failed: " + error.getMessage());
				answered.countDown();
			}
		});
		SDKActivity sdk = Robolectric.buildActivity(SDKActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("country dialog: " + shadowOf(dialog).getTitle());
		PaymentSdkJobsTest.find(dialog.findViewById(android.R.id.content), "OK").performClick();
		// Waits at most ten seconds; after a timeout the run still goes on to print what
		// GlobalData holds.
		answered.await(10, TimeUnit.SECONDS);
		// Runs any work still posted to the main looper, so that it is done before GlobalData and
		// the activity's finishing state are read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("country: " + GlobalData.country.getName());
		for (PayType payType : GlobalData.config.getPayInfo().getPayTypes()) {
			System.out.println("pay type " + payType.getPayTypeId() + ": " + payType.getMinAmount() + " to " + payType.getMaxAmount());
		}
		System.out.println("SDK activity closed: " + sdk.isFinishing());
		server.stop();

		// Last: Robolectric also hands the forwarded copy to the multi receiver, which would forward
		// it again each time the main looper runs.
		new InstallReferrerMultiReceiver().onReceive(app,
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dexample"));
		// The test shows one broadcast here, addressed to JungleeInstallReferrerReceiver, which
		// stores the referrer when it is handed that broadcast.
		for (Intent forwarded : shadowOf(app).getBroadcastIntents()) {
			new JungleeInstallReferrerReceiver().onReceive(app, forwarded);
		}
		// The referrer is stored decoded, so "%3D" comes back as "=".
		System.out.println("install referrer: " + UnityGCMRegistrar.getInstallReferrer());
	}
}
