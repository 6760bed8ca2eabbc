/*
 * Starts one new named thread per task; nothing pools, limits or joins these threads.
 */
package com.brivovia.payment.util;

public class ThreadUtil {

	/** Runs the task on a new background thread, off the UI thread. */
	public static void execute(Runnable task) {
		new Thread(task, "brivovia-worker").start();
	}
}
