// Stand-in for the Hiido statistics SDK (an analytics service): each report is written to the log.
package com.yy.hiidostatis.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class HiidoSDK {
    private static final HiidoSDK instance = new HiidoSDK();

    public static HiidoSDK instance() {
        return instance;
    }

    /** This install's device id, made once and kept. */
    public String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hiido-standin", Context.MODE_PRIVATE);
        String id = prefs.getString("hdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("hdid", id).apply();
        }
        return id;
    }

    /** This device's network MAC address as the SDK reports it; no device here has one to give. */
    public String getMac(Context context) {
        return "";
    }

    /** The app's key with the analytics service; the stand-in serves no app, so it has none. */
    public String getAppKey() {
        return "";
    }

    public void reportStatisticContentTemporary(String act, StatisContent content) {
        Log.d("HiidoSDK", "content " + act + " " + content.getContent());
    }

    public void reportCount(int scode, String uri, String countName, long count) {
        Log.d("HiidoSDK", "count " + scode + " " + uri + " " + countName + "=" + count);
    }

    public void reportReturnCode(int scode, String uri, long timeConsumption, String code) {
        Log.d("HiidoSDK", "return code " + scode + " " + uri + " " + code + " in " + timeConsumption + " ms");
    }

    public void reportStatisticContentTemporary(String act, Map<String, Integer> metric, Map<String, Long> elapsedTime,
                                                Map<String, String> dimension) {
        Log.d("HiidoSDK", "content " + act + " " + metric + " " + elapsedTime + " " + dimension);
    }
}
