/*
 * Handles the Play install-referrer broadcast: onReceive checks the action and extras, URL-decodes
 * the "referrer" string as UTF-8 and passes it to setReferrer, which writes it to the shared
 * preferences file under the referrerId key. UnityGCMRegistrar.getInstallReferrer later reads that
 * key, and clearInstallReferrer removes it.
 */
package com.obledex.teenpatti;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Receives <a href=
 * "https://developer.android.com/google/play/installreferrer/library.html">Install Referrer</a>
 * from Google Play.
 *
 * The decoded referrer is stored in the shared preferences.
 */
public class JungleeInstallReferrerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                String currentAction = intent.getAction();
                // Other actions are ignored, and a broadcast without extras would make
                // extras.getString fail on null, so both checks come first.
                if (INSTALL_REFERRER.equals(currentAction) && extras != null) {

                        String referrer = extras.getString("referrer");
                        if (referrer != null && referrer.length() > 0) {
                                try {
                                        // Decoding turns percent escapes into characters and '+'
                                        // into spaces, e.g. "utm_source%3Dads" becomes
                                        // "utm_source=ads"; a malformed escape throws
                                        // IllegalArgumentException, caught below, and nothing is
                                        // stored.
                                        referrer = URLDecoder.decode(referrer, "UTF-8");
                                        setReferrer(context, referrer);
                                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                        Log.e(UnityCommonsAndroidPluginConstants.JUNGLEE_COMMONS,
                                            "referrer not valid :" + referrer);
                                }
                        }
                }
        }

    private static final String INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    private void setReferrer(Context context, String referrer) {
        Log.i(UnityCommonsAndroidPluginConstants.JUNGLEE_COMMONS, "Setting referrer to " + referrer);
        SharedPreferences settings = context.getApplicationContext().
                getSharedPreferences(UnityCommonsAndroidPluginConstants.JUNGLEE_COMMONS_PREFERENCES, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(UnityCommonsAndroidPluginConstants.REFERRER_ID, referrer);
        // commit writes synchronously, so the value is saved before onReceive returns.
        editor.commit();
    }
}
