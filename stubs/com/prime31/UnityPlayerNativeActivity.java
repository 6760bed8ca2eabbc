/*
 * On creation it only records itself as UnityPlayer.currentActivity.
 */
package com.prime31;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Stand-in for the game's Unity activity from the host app: it only makes itself the activity that
 * the plug-in's calls work on. A push notification's tap starts it.
 */
public class UnityPlayerNativeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
	}
}
