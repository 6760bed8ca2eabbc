/*
 * Static methods called from the Unity side, each working on UnityPlayer.currentActivity. register
 * starts GCM registration or reports an existing id back to Unity through sendMessage. The other
 * methods read and clear the push key and deep-link data carried on the activity's launch intent,
 * read and clear the referrer stored by JungleeInstallReferrerReceiver, start and stop the shared
 * QService, and look up the country code. After a consume or clear call, the matching read returns
 * "".
 */
package com.obledex.teenpatti;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.quettra.qservicelib.Quettra;
import com.unity3d.player.UnityPlayer;

public class UnityGCMRegistrar {
	
	public static void register(String gcmProjectId) {
		if (gcmProjectId != null && !gcmProjectId.isEmpty()) {
			final Activity activity = UnityPlayer.currentActivity;
			
			GCMRegistrar.checkDevice(activity);
			GCMRegistrar.checkManifest(activity);

			final String regId = GCMRegistrar.getRegistrationId(activity);

			// An empty id means none is stored. GCMRegistrar.register works asynchronously, and
			// the new id reaches Unity later through GCMIntentService.onRegistered.
			if (regId.equals("")) {
				// registration is not present, register now with GCM			
				Log.v("JUNGLEE_COMMONS_GCM", "registering");
				GCMRegistrar.register(activity, gcmProjectId);
			} else {
				sendMessage(UnityMessage.GcmRegisterDevice(regId));
				// Device is already registered on GCM
				Log.v("JUNGLEE_COMMONS_GCM", "Already registered "+regId);
			}	
		}		
	}
	
	public static String getNotificationPayload() {
		Activity activity = UnityPlayer.currentActivity;
		Intent intent = activity.getIntent();
        // The "pn_key" extra is put on the launch intent by GCMIntentService.createNotification;
        // without it, an empty string is returned.
        if (intent.hasExtra("pn_key")) {
        	return intent.getStringExtra("pn_key");
        }
        return "";
	}
	
	public static void consumePushNotificationKey() {
		Activity activity = UnityPlayer.currentActivity;
		Intent intent = activity.getIntent();
		intent.removeExtra("pn_key");
	}

	public static String getAndConsumeDeepLinkData() {
		final String rootDeepLink = "www.cardgame.example";
		final Activity activity = UnityPlayer.currentActivity;
		final Intent intent = activity.getIntent();
		
		Uri data = intent.getData();
		String deepLinkData = "";
		// Only links whose host equals rootDeepLink are taken, and the data is then cleared so a
		// later call returns "". Links with any other host stay on the intent and also give "".
		if (data != null && rootDeepLink.equals(data.getHost())) {
			deepLinkData = data.getPath();
			intent.setData(null);
		}
		return deepLinkData;
	}

	public static void initializeQuettra() {
		final Activity activity = UnityPlayer.currentActivity;
		Quettra qService = Quettra.getQService();
		qService.initialize(activity, activity.getPackageName());	
	}

	public static void closeQuettra() {
		final Activity activity = UnityPlayer.currentActivity;
		Quettra qService = Quettra.getQService();
		qService.close(activity.getPackageName());	
	}

	public static String getInstallReferrer() {
	    final Activity activity = UnityPlayer.currentActivity;

	    SharedPreferences settings =
	            activity.getApplicationContext().
	            getSharedPreferences(UnityCommonsAndroidPluginConstants.JUNGLEE_COMMONS_PREFERENCES, 0);

	    return settings.getString(UnityCommonsAndroidPluginConstants.REFERRER_ID, "");
	}

	public static void clearInstallReferrer() {
	    final Activity activity = UnityPlayer.currentActivity;
        SharedPreferences settings =
                activity.getApplicationContext().
                getSharedPreferences(UnityCommonsAndroidPluginConstants.JUNGLEE_COMMONS_PREFERENCES, 0);

        SharedPreferences.Editor editor = settings.edit();
        editor.remove(UnityCommonsAndroidPluginConstants.REFERRER_ID);
        editor.commit();
	}

    public static String getCountryIso() {
    	Activity act = UnityPlayer.currentActivity;
    	TelephonyManager teleMgr = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
    	String res = null;
    	if (teleMgr != null) {
    		res = teleMgr.getSimCountryIso();
    		// A null or empty SIM result (no SIM) falls back to the network value.
    		if (res == null || res.isEmpty()) { // network based
    			res = teleMgr.getNetworkCountryIso();
    		}
    	}
    	// Never returns null: a missing telephony service, or null from both lookups, gives "".
    	return (res==null)? "" : res;
    }
    
	static void sendMessage(UnityMessage msg) {
		UnityPlayer.UnitySendMessage(
				UnityCommonsAndroidPluginConstants.TEEN_PATTI_ANDROID_GAME_OBJECT, 
				msg.getMessage(), 
				msg.getParam());
	}
}
