/*
 * Sending a message only logs it under "Unity", whereas Unity delivers it to the named GameObject.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player, which the game's host app brings. It holds the game's
 * activity and logs each message sent to a GameObject under the tag "Unity", which is how a run
 * sees what the game was told.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String param) {
		Log.i("Unity", gameObject + "." + method + "(" + param + ")");
	}
}
