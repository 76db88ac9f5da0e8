// Plain stand-in for the outside share SDK's platform keys, written for this project.
package com.umeng.socialize;

/**
 * Keeps the share platforms' app keys set by the application.
 */
public class PlatformConfig {
    static String weixinId;
    static String weixinSecret;
    static String qqZoneId;
    static String qqZoneKey;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqZoneId = id;
        qqZoneKey = key;
    }
}
