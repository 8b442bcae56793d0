/*
 * Keeps login state in the private preferences file authsdk and builds this device's description
 * once. init must run first: it opens the preferences and creates the device id, and every other
 * method reads the static fields it sets, so a call made before init throws on the null prefs.
 * saveCredit stores a uid's credit and marks that uid as last_uid, whose credit getSecret then
 * signs with.
 */
package com.yy.platform.loginlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.yy.platform.loginlite.proto.DeviceInfo;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * What the login SDK keeps on the device: the credit of each uid that logged in, the last of
 * them, and this device's identity.
 */
public class AuthPrefs {
    private static SharedPreferences prefs;
    private static DeviceInfo deviceInfo;

    public static void init(Context context, String channel, String simulName) {
        prefs = context.getSharedPreferences("authsdk", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        // The id is a random UUID made on the first run and reused afterwards, so it lasts across
        // restarts but not across clearing the app's data.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        deviceInfo = DeviceInfo.newBuilder().setAppId(channel).setSdkVersion(AuthCore.version).setDeviceId(deviceId)
                .setTerminalInfo("android/" + Build.VERSION.RELEASE + "/" + Build.MODEL + "/" + simulName).build();
    }

    public static String getCredit(long uid) {
        // An unknown uid gives an empty string, never null, and getSecret tests for that with
        // isEmpty.
        return prefs.getString("credit_" + uid, "");
    }

    public static DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static void saveCredit(long uid, String credit, long timeMs) {
        // One apply writes the credit, its time and last_uid together, so the latest save decides
        // whose secret getSecret makes.
        prefs.edit().putString("credit_" + uid, credit).putLong("credit_time_" + uid, timeMs).putLong("last_uid", uid).apply();
    }

    /**
     * The one-time secret of the last uid that logged in: "uid:seconds:signature", the signature
     * being HMAC-SHA256 of "uid:seconds:otp" keyed with its credit. Null without a credit.
     */
    public static byte[] getSecret(String otp) {
        // With no saved login, last_uid defaults to 0, which has no stored credit, so the method
        // returns null.
        long uid = prefs.getLong("last_uid", 0);
        String credit = getCredit(uid);
        if (credit.isEmpty()) {
            return null;
        }
        try {
            // Uses seconds since the epoch. For example, uid 42 at second 1000 signs "42:1000:otp"
            // and returns "42:1000:" followed by 64 hex digits; the otp is signed but is not part
            // of the output.
            String signed = uid + ":" + System.currentTimeMillis() / 1000;
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(credit.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal((signed + ":" + otp).getBytes(StandardCharsets.UTF_8))) {
                // Writes two lowercase hex digits per byte, zero-padded, so byte 0x0a gives "0a".
                hex.append(String.format("%02x", b));
            }
            return (signed + ":" + hex).getBytes(StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException e) {
            // An algorithm or key failure comes out as an unchecked exception, not as a null
            // result.
            throw new IllegalStateException(e);
        }
    }
}
