/*
 * Supplies what the push reports send about the app and the device; each getter reads its source
 * at call time and nothing is cached. The test addresses are always empty, and the configured
 * address is the trimmed push_config text, or empty when that file is absent or unreadable.
 */
package com.yy.pushsvc.simplify;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.yy.pushsvc.util.ConfigLoader;
import com.yy.yinfu.login.api.IUserLoginInfoService;

import tv.athena.core.service.ServiceManager;
import tv.athena.util.AppContext;
import tv.athena.util.VersionUtil;

/**
 * What the push reports say of the app and this device. The app has no push test environment:
 * the test addresses are empty, the configured one comes from ConfigLoader.
 */
public class AppPushInfo {
    private static final String PUSH_VERSION = "1.0";

    public static String getTestEnvIp() {
        return "";
    }

    public static String getTestIP() {
        return "";
    }

    public static String getConfigIp() {
        String ip = ConfigLoader.readConfig();
        return ip == null ? "" : ip;
    }

    /** The app's key at the push server. */
    public static String getYYKey(Context context) {
        // The package name is the key, so every build with one package name shares it.
        return context.getPackageName();
    }

    /** The logged-in user's one-time password, which the push server checks; "" when logged out. */
    public static String getYYAuthTicket(Context context) {
        IUserLoginInfoService login = ServiceManager.getService(IUserLoginInfoService.class);
        // A missing login service and a null OTP both give an empty string.
        String otp = login == null ? null : login.getOTP();
        return otp == null ? "" : otp;
    }

    public static String getYYPushVersionNo(Context context) {
        // A fixed value, independent of the app's own version, which getAppVersion reports
        // instead.
        return PUSH_VERSION;
    }

    public static String getAppVersion() {
        return VersionUtil.getVersionName(AppContext.INSTANCE.get());
    }

    public static String getMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }
}
