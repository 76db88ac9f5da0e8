package com.mivarex.zhongzijianzhi.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Device and app facts for the common request header, and the app's version.
 */
public class AppUtil {

    /**
     * The app's version code as text.
     */
    public static String getVid(Context context) {
        // "0" when the package info cannot be read.
        return String.valueOf(getVersion(context));
    }

    /**
     * The device model.
     */
    public static String getEqt() {
        return Build.MODEL;
    }

    /**
     * The system name and release, e.g. "Android 15".
     */
    public static String getSid() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getDid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The Wi-Fi address in dotted form, or an empty string when Wi-Fi has none.
     */
    public static String getIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getIpAddress is 0 when Wi-Fi has no address.
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return "";
        }
        // The lowest byte holds the first octet, so 0x0101A8C0 gives 192.168.1.1. Masking with
        // 0xff after each shift drops the sign bits.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * The first IPv4 address of a network interface that is not the loopback, or null.
     */
    public static String getLocalIp() {
        try {
            // The first match in the order the system lists interfaces and addresses wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list interfaces returns null, the same as finding no match.
            e.printStackTrace();
        }
        return null;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // An empty string when the package info cannot be read.
        return info != null ? info.versionName : "";
    }

    public static int getVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

}
