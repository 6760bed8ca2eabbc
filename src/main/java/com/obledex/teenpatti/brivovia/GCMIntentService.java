/*
 * Handles GCM callbacks. Registration, unregistration and errors are forwarded to the Unity object
 * as messages, and each incoming push becomes a system notification. onMessage reads the payload
 * extras, createNotification builds a notification whose tap opens UnityPlayerNativeActivity with
 * the "hbg_payload" value as the "pn_key" extra, and displayNotification posts it.
 */
package com.obledex.teenpatti.brivovia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.obledex.teenpatti.UnityCommonsAndroidPluginConstants;
import com.obledex.teenpatti.UnityMessage;
import com.prime31.UnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID"); // this is the senderID from Google API console
	}

	@Override
	protected void onError(Context context, String errorId) {
		sendMessage(UnityMessage.LogError(errorId));
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// retrieving "play_sound" string passed via payload and parsing to boolean
		boolean playSound = true;
        if (intent.hasExtra("play_sound")) {
        	// parseBoolean gives true only for "true" in any letter case, so any other present
        	// value turns sound off; a missing extra keeps the default of true.
        	playSound = Boolean.parseBoolean(intent.getStringExtra("play_sound"));
        }
        
        // retrieving "vibrate" string passed via payload and parsing to boolean
        boolean vibrate = true;
        if (intent.hasExtra("vibrate")) {
        	vibrate = Boolean.parseBoolean(intent.getStringExtra("vibrate"));
        }
        
        // retrieving "big_image" image URL passed via payload 
        String bigImageURL = null;
        if (intent.hasExtra("big_image")) {
        	bigImageURL = intent.getStringExtra("big_image");
        }
        
		// A missing "msg", "title" or "hbg_payload" extra is passed on as null.
		generateNotification(context, intent.getStringExtra("msg"),intent.getStringExtra("title"),intent.getStringExtra("hbg_payload"), playSound, vibrate, bigImageURL);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		sendMessage(UnityMessage.GcmRegisterDevice(registrationId));
		Log.v("hbg_activity", "registered " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		sendMessage(UnityMessage.GcmUnregisterDevice(registrationId));
		Log.v("hbg_activity", "un-registered " + registrationId);
	}

	void sendMessage(UnityMessage msg) {
		UnityPlayer.UnitySendMessage(UnityCommonsAndroidPluginConstants.TEEN_PATTI_ANDROID_GAME_OBJECT, msg.getMessage(), msg.getParam());
	}

	private static void generateNotification(Context context, String message, String title, String pn_key, boolean playSound, boolean vibrate, String bigImageURL) {
		Notification notification = createNotification(context, message, title, pn_key,playSound, vibrate, bigImageURL);
		displayNotification(context, notification);
	}

	private static Notification createNotification(Context context, String message, String title, String pn_key, boolean playSound, boolean vibrate, String bigImageURL) {
		Intent notificationIntent = new Intent(context,
				UnityPlayerNativeActivity.class);
		notificationIntent.putExtra("pn_key", pn_key);
		// NEW_TASK is needed to start an activity from a service context; with CLEAR_TASK, any
		// existing task is cleared so the activity starts fresh with this intent.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, whose extras are replaced by the latest pn_key.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Lights are always set; e.g. playSound true and vibrate false gives DEFAULT_LIGHTS |
		// DEFAULT_SOUND.
		int defaults = Notification.DEFAULT_LIGHTS;
		if(playSound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if(vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		
		NotificationCompat.Style style;
		if(bigImageURL!=null && !bigImageURL.isEmpty()) {
			// The image is fetched synchronously before the notification is built; when the fetch
			// throws an IOException, getBitmapFromURL returns null.
			Bitmap bitmap = getBitmapFromURL(bigImageURL);
			// creating notification for large image
			style = new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setBigContentTitle(title).setSummaryText(message);
		} else {
			style = new NotificationCompat.BigTextStyle().bigText(message);
		}
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title).setContentText(message)
				.setTicker(message).setContentIntent(contentIntent)
				.setAutoCancel(true).setOnlyAlertOnce(true)
				.setDefaults(defaults).setStyle(style);

		return notificationBuilder.build();
	}
	
	/**
	 * Opens a connection, decodes the whole response stream into a Bitmap and then closes it. Any
	 * IOException is printed and yields null, and BitmapFactory also returns null for data it
	 * cannot decode.
	 */
	public static Bitmap getBitmapFromURL(String strURL) {
	    try {
	        URL url = new URL(strURL);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap bitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return bitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}

	private static void displayNotification(Context context,
			Notification notification) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes each new push replace the notification already shown instead of
		// adding another.
		notificationManager.notify(0, notification);
	}
}
