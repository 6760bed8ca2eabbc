/*
 * Shared string keys: the log tag, the Unity object that receives native messages, and the
 * preferences file and key that hold the install referrer.
 */
package com.obledex.teenpatti;

public class UnityCommonsAndroidPluginConstants {

        public static final String JUNGLEE_COMMONS = "JUNGLEE_COMMONS";
        
        public static final String TEEN_PATTI_ANDROID_GAME_OBJECT = "_AndroidCommonsPluginService";

        public static final String JUNGLEE_COMMONS_PREFERENCES = "JungleeCommonsPreferences";

        public static final String REFERRER_ID = "referrerId";
}
