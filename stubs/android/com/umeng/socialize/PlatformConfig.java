// Stand-in for Umeng's social platform keys (com.umeng.socialize.PlatformConfig). The sign-in and
// share stand-ins need no keys, so the settings are accepted and not used.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
