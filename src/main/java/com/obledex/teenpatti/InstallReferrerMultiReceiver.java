package com.obledex.teenpatti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A Multilistener for the Install Referrer.
 *
 * Use this class if you want several BroadcastReceivers to be notified of the
 * <a href="https://developer.android.com/google/play/installreferrer/index.html">Install
 * Referrer</a> intent.
 */
public class InstallReferrerMultiReceiver extends BroadcastReceiver {
        /**
         * Only this action is forwarded; any other broadcast delivered here is ignored.
         */
        private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

        @Override
        public void onReceive(Context context, Intent intent) {
                if (INSTALL_REFERRER.equals(intent.getAction())) {

                        Log.i(UnityCommonsAndroidPluginConstants.JUNGLEE_COMMONS, "InstallReferrerMultiReceiver called");
                        // Each matching receiver gets its own copy, so one receiver failing to
                        // handle it does not stop the others from being sent theirs.
                        List<ResolveInfo> receivers = getReceivers(context);
                        for (ResolveInfo receiver : receivers) {
                                send(context, receiver, intent);
                        }
                }
        }

        /**
         * Forward the intent to the receiver.
         */
        private void send(Context context, ResolveInfo receiver, Intent intent) {
                Log.i(UnityCommonsAndroidPluginConstants.JUNGLEE_COMMONS, "Forwarding INSTALL_REFERRER to: "
                        + receiver.activityInfo.name);
                // The copy keeps the action and extras, including the "referrer" string, so each
                // target sees the same payload.
                Intent newIntent = new Intent(intent);
                // Naming the class makes the broadcast explicit, so only this one receiver gets
                // this copy.
                newIntent.setClassName(context, receiver.activityInfo.name);
                context.sendBroadcast(newIntent);
        }

        /**
         * Get all the potential receivers for the event.
         */
        private List<ResolveInfo> getReceivers(Context context) {
                // Can be empty when no other receiver qualifies, in which case nothing is
                // forwarded.
                List<ResolveInfo> result = new ArrayList<ResolveInfo>();
                List<ResolveInfo> receivers = context
                    .getPackageManager()
                    .queryBroadcastReceivers(new Intent(INSTALL_REFERRER), 0);
                for (ResolveInfo receiver : receivers) {
                        if (shouldBeNotified(receiver, context)) {
                                result.add(receiver);
                        }
                }
                return result;
        }

        /**
         * True if the receiver belongs to this package, is not this one, and is exported and enabled
         * in the manifest.
         */
        private boolean shouldBeNotified(ResolveInfo receiver, Context context) {
                // Excluding this class keeps it from being sent its own forwarded copy and
                // re-forwarding it in a loop. Receivers in other packages are never notified.
                return receiver.activityInfo.packageName.equals(context.getPackageName())
                    && !this.getClass().getName().equals(receiver.activityInfo.name)
                    && receiver.activityInfo.exported
                    && receiver.activityInfo.enabled;
        }
}
