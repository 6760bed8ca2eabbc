/*
 * Calls the plug-in's entry points the way the game's scripts and Android do, and checks what
 * comes out. UnityGCMRegistrar's static calls work on the activity that startGame creates, while
 * GCMIntentService is handed the intents the push service would deliver. Results are read through
 * Robolectric shadows: ShadowLog for what the Unity and Quettra stubs were told,
 * NotificationManager for posted notifications, and the Application shadow for started services
 * and sent broadcasts.
 */
package com.obledex.teenpatti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.obledex.teenpatti.brivovia.GCMIntentService;
import com.prime31.UnityPlayerNativeActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The plug-in's jobs, called as the game's Unity scripts and Android call them. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
	/**
	 * GCMBaseIntentService sends REGISTRATION to onRegistered, onUnregistered or onError,
	 * depending on the extras.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	/**
	 * RECEIVE intents go to onMessage, which posts the notification.
	 */
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	/**
	 * UnityPlayer logs gameObject + "." + method, so the expected messages start with this name
	 * followed by the method.
	 */
	private static final String GAME_OBJECT = "_AndroidCommonsPluginService.";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs onCreate, which makes the new activity UnityPlayer.currentActivity; its intent
	 * is what the payload and deep-link calls read later.
	 */
	private static void startGame(Intent intent) {
		Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup();
	}

	/** What the push service would deliver to the app. */
	private static void deliver(Intent intent) {
		// handleIntent runs onHandleIntent at once on the test thread, so its effects are visible
		// as soon as this returns.
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	/** What was logged under the tag; the Unity stand-in logs each message that the game is sent. */
	private static List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Reads the notification posted under id 0; the second push below shows that a later push
	 * replaces the earlier one there.
	 */
	private Notification pushed(Intent push) {
		deliver(push);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	@Test
	public void registerAsksThePushServiceThenGivesUnityTheId() {
		startGame(new Intent());
		// An empty sender id starts no registration request.
		UnityGCMRegistrar.register("");
		assertNull(shadowOf(app).getNextStartedService());

		UnityGCMRegistrar.register("1234");
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals("1234", request.getStringExtra("sender"));
		// Unity hears nothing until the push service answers.
		assertEquals(0, logged("Unity").size());

		deliver(new Intent(REGISTRATION).putExtra("registration_id", "reg-1"));
		// Once an id is stored, register sends no new request and gives Unity the stored id again,
		// which is why the id appears twice.
		UnityGCMRegistrar.register("1234");
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(Arrays.asList(GAME_OBJECT + "GcmRegistrationIdUpdated(reg-1)",
				GAME_OBJECT + "GcmRegistrationIdUpdated(reg-1)"), logged("Unity"));
	}

	@Test
	public void pushPostsNotificationThatOpensTheGameWithItsPayload() {
		Notification notification = pushed(new Intent(RECEIVE).putExtra("msg", "Your table is ready")
				.putExtra("title", "Teen Patti").putExtra("hbg_payload", "table-7").putExtra("play_sound", "false"));
		assertEquals("Teen Patti", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your table is ready", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The message is used both as the collapsed text and as the big-text style.
		assertEquals("Your table is ready", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// play_sound "false" leaves out DEFAULT_SOUND, while lights and vibrate stay on.
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE, notification.defaults);
		// Tapping the notification opens UnityPlayerNativeActivity, with hbg_payload carried as
		// the pn_key extra.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerNativeActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("table-7", tap.getStringExtra("pn_key"));

		// Without play_sound the push also gets sound; vibrate "TRUE" gives the same vibrate flag
		// that the first push had without it.
		assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, pushed(new Intent(RECEIVE).putExtra("msg", "m")
				.putExtra("title", "t").putExtra("vibrate", "TRUE")).defaults);
	}

	@Test
	public void pushWithBigImageShowsItAndStillPostsWhenTheImageFails() throws Exception {
		// The path is relative to the working directory, so the test must run from the module
		// root; the real PNG gives the notification an image it can decode.
		byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
		// Port 0 lets the system pick a free port, and the server listens on loopback only.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/promo.png", exchange -> {
			exchange.sendResponseHeaders(200, image.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(image);
			}
		});
		server.start();
		// The base URL is kept after the server stops, so the second push asks the same address
		// with nothing listening.
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			Notification withImage = pushed(new Intent(RECEIVE).putExtra("msg", "m").putExtra("title", "t")
					.putExtra("big_image", base + "/promo.png"));
			assertNotNull(withImage.extras.get(Notification.EXTRA_PICTURE));
		} finally {
			server.stop(0);
		}
		// The image download now fails, yet the notification is still posted with its text.
		Notification failed = pushed(new Intent(RECEIVE).putExtra("msg", "still here").putExtra("title", "t")
				.putExtra("big_image", base + "/promo.png"));
		assertEquals("still here", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(failed.extras.get(Notification.EXTRA_PICTURE));
	}

	@Test
	public void unregistrationAndErrorsReachUnity() {
		// Order matters: the id is stored first so that the unregistration below has an id to
		// report.
		deliver(new Intent(REGISTRATION).putExtra("registration_id", "reg-2"));
		// The unregistered extra's value is not what Unity gets; the stored id reg-2 is read,
		// passed on, then cleared.
		deliver(new Intent(REGISTRATION).putExtra("unregistered", "com.obledex.teenpatti.brivovia"));
		// With neither registration_id nor unregistered present, the error goes to onError and
		// reaches Unity as LogError.
		deliver(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals(Arrays.asList(GAME_OBJECT + "GcmRegistrationIdUpdated(reg-2)",
				GAME_OBJECT + "GcmUnregisterDevice(reg-2)", GAME_OBJECT + "LogError(SERVICE_NOT_AVAILABLE)"),
				logged("Unity"));
	}

	@Test
	public void notificationPayloadIsReadOnceConsumed() {
		startGame(new Intent());
		// A start without pn_key gives "" rather than null.
		assertEquals("", UnityGCMRegistrar.getNotificationPayload());
		// A new start replaces the current activity, and the payload is read from the new
		// activity's intent.
		startGame(new Intent().putExtra("pn_key", "table-7"));
		assertEquals("table-7", UnityGCMRegistrar.getNotificationPayload());
		UnityGCMRegistrar.consumePushNotificationKey();
		assertEquals("", UnityGCMRegistrar.getNotificationPayload());
	}

	@Test
	public void deepLinkPathIsGivenOnceForTheGameHostOnly() {
		startGame(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cardgame.example/table/42")));
		// Only the path is given, and reading it clears it, so the second read gets "".
		assertEquals("/table/42", UnityGCMRegistrar.getAndConsumeDeepLinkData());
		assertEquals("", UnityGCMRegistrar.getAndConsumeDeepLinkData());
		startGame(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/table/42")));
		// A link to any other host gives no path.
		assertEquals("", UnityGCMRegistrar.getAndConsumeDeepLinkData());
	}

	@Test
	public void installReferrerIsForwardedStoredAndCleared() {
		startGame(new Intent());
		new InstallReferrerMultiReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dads%26utm_medium%3Dpush"));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		// The multi receiver forwards the referrer as an explicit broadcast to
		// JungleeInstallReferrerReceiver, which this test then hands it to.
		assertEquals(JungleeInstallReferrerReceiver.class.getName(), sent.get(0).getComponent().getClassName());

		new JungleeInstallReferrerReceiver().onReceive(app, sent.get(0));
		assertEquals("utm_source=ads&utm_medium=push", UnityGCMRegistrar.getInstallReferrer());
		new JungleeInstallReferrerReceiver().onReceive(app,
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ""));
		assertEquals("utm_source=ads&utm_medium=push", UnityGCMRegistrar.getInstallReferrer());
		new JungleeInstallReferrerReceiver().onReceive(app,
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3"));
		assertEquals("utm_source=ads&utm_medium=push", UnityGCMRegistrar.getInstallReferrer());
		UnityGCMRegistrar.clearInstallReferrer();
		assertEquals("", UnityGCMRegistrar.getInstallReferrer());
	}

	@Test
	public void quettraSessionIsOpenedAndClosedForTheApp() {
		startGame(new Intent());
		UnityGCMRegistrar.initializeQuettra();
		UnityGCMRegistrar.closeQuettra();
		// Sessions are keyed by the app's package name, and the Quettra stub logs only when a
		// session is really opened or closed.
		assertEquals(Arrays.asList("session opened for com.obledex.teenpatti.brivovia",
				"session closed for com.obledex.teenpatti.brivovia"), logged("Quettra"));
	}

	@Test
	public void countryIsoComesFromTheSimElseTheNetwork() {
		startGame(new Intent());
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimCountryIso("in");
		shadowOf(telephony).setNetworkCountryIso("id");
		// The SIM's country is preferred over the network's.
		assertEquals("in", UnityGCMRegistrar.getCountryIso());
		shadowOf(telephony).setSimCountryIso(null);
		// With no SIM country the network's country is used, and with neither the answer is "".
		assertEquals("id", UnityGCMRegistrar.getCountryIso());
		shadowOf(telephony).setNetworkCountryIso(null);
		assertEquals("", UnityGCMRegistrar.getCountryIso());
	}
}
