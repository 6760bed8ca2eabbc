/*
 * Tracks open sessions by package name in one shared instance, logging only opens and closes that
 * change the set.
 */
package com.quettra.qservicelib;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in for the Quettra analytics service: it keeps which packages have an open session
 * and logs each opening and closing under the tag "Quettra".
 */
public class Quettra {
	private static final String TAG = "Quettra";
	private static final Quettra instance = new Quettra();

	private final Set<String> sessions = new HashSet<String>();

	public static Quettra getQService() {
		return instance;
	}

	public synchronized void initialize(Context context, String packageName) {
		if (sessions.add(packageName)) {
			Log.i(TAG, "session opened for " + packageName);
		}
	}

	public synchronized void close(String packageName) {
		if (sessions.remove(packageName)) {
			Log.i(TAG, "session closed for " + packageName);
		}
	}
}
