/*
 * Holds app-wide constants: preference keys, an intent extra name, broadcast action names, a retry
 * limit, app key and channel id strings, and the class name of ShortCutActivity.
 */
package com.norbelio.virtual;

import com.norbelio.virtual.activity.ShortCutActivity;

public class Const {

    public static final int START_MODE = 1;

    public static final String KEY_IS_VIP_CODE = "isVipCode";
    public static final String KEY_FIRST_LAUNCH_NEW_VERSION = "First launch new Version";
    public static final String KEY_SHOW_ADD_APP_GUIDE = "Should show add app guide";

    public static final int MAX_RETRY_COUNT = 5;

    public static final String EXTRA_APP_INFO_LIST = "va.extra.APP_INFO_LIST";

    /**
     * Action names for the broadcasts sent after a login code or a change to user info.
     */
    public static class BroadCaseConst{

        public static final String LOGIN_CODE_ACTION = "login_code";
        public static final String MODIFY_USER_INFO_ACTION = "modify_user_info";

    }

    public static final String APP_KEY_1 = "YOUR_APP_KEY_1";
    public static final String APP_KEY_2 = "YOUR_APP_KEY_2";
    public static final String APP_KEY_3 = "YOUR_APP_KEY_3";
    public static final String APP_KEY_4 = "YOUR_APP_KEY_4";
    public static final String APP_KEY_5 = "YOUR_APP_KEY_5";


    public static final String CHANNEL_ID_A = "YOUR_CHANNEL_ID_A";
    public static final String CHANNEL_ID_B = "YOUR_CHANNEL_ID_B";
    public static final String CHANNEL_ID_C = "YOUR_CHANNEL_ID_C";


    private static final int DEFAULT_STATE = 0;

    /**
     * Not final and computed from the class when Const loads, so it follows any rename of
     * ShortCutActivity.
     */
    public static String SHORTCUT_ACTIVITY_NAME = ShortCutActivity.class.getName();


}
