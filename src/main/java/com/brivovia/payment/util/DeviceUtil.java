/*
 * Static helpers that read the display density, the SIM state, and which activity or process is in
 * front.
 */
package com.brivovia.payment.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

public class DeviceUtil {

	public static int dipToPx(int dip, Context context) {
		// Adding 0.5 before the cast rounds to the nearest value for positive input; for example,
		// 7 dip at density 1.5 is 10.5, and 11.0 casts to 11.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** SMS payment needs a SIM that is ready. */
	public static boolean isSimReady(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Absent, locked or unknown SIM states all count as not ready, and so does a missing
		// telephony service.
		return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** True when the activity is the top one of the top task (needs GET_TASKS). */
	public static boolean isOnTop(Activity activity) {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is fetched, since only its top activity is compared.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		return tasks != null && !tasks.isEmpty()
			&& activity.getComponentName().equals(tasks.get(0).topActivity);
	}

	/** True when the app's process is in the foreground. */
	public static boolean isInForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Matches processes by a name equal to the package name, so a component running in
				// a process with a different name is not found and the result is false.
				if (context.getPackageName().equals(process.processName)) {
					// Only IMPORTANCE_FOREGROUND counts; any lower importance, visible ones
					// included, gives false.
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
