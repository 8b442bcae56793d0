/*
 * Keeps the push SDK's state in the private preferences file yypush, opened again through the app
 * context on every access. The device id is a random UUID created on its first read. register
 * derives the token once, as the MD5 of that id followed by the package name, and keeps that first
 * token afterwards. Unreported statistics are stored as one JSON array string; reading and
 * removing them are synchronized on the instance, so the two never interleave.
 */
package com.yy.pushsvc.simplify;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

import tv.athena.util.AppContext;
import tv.athena.util.hash.Md5Util;

/**
 * The push SDK's store: this device's id and push token, and the message statistics not yet
 * reported (msgID and stat pairs).
 */
public class TokenStore {
    private static final TokenStore instance = new TokenStore();

    public static TokenStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.INSTANCE.get().getSharedPreferences("yypush", Context.MODE_PRIVATE);
    }

    /** This device's push token, null until the device is registered. */
    public String getTokenID() {
        return prefs().getString("tokenID", null);
    }

    /** Registers this device for pushes: its token, made once from the device and the app. */
    public void register(Context context) {
        if (getTokenID() == null) {
            // For example, device id "abc" and package "p" hash the text "abcp".
            prefs().edit().putString("tokenID", Md5Util.md5(getDeviceID() + context.getPackageName())).apply();
        }
    }

    public String getDeviceID() {
        String id = prefs().getString("deviceID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs().edit().putString("deviceID", id).apply();
        }
        return id;
    }

    public synchronized void removeReportedStatistics(Context context, long msgID, int stat) {
        JSONArray kept = new JSONArray();
        JSONArray all = statistics();
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            // Drops every row that matches both msgID and stat, duplicates included; a row that
            // matches only one of them is kept.
            if (row.optLong("msgID") != msgID || row.optInt("stat") != stat) {
                kept.put(row);
            }
        }
        prefs().edit().putString("statistics", kept.toString()).apply();
    }

    /** The statistics not yet reported, or null when there are none. */
    public synchronized JSONArray getUnReportedStasticsFromDb(Context context) {
        JSONArray all = statistics();
        // An empty store gives null, not an empty array, so callers must test for null.
        return all.length() == 0 ? null : all;
    }

    private JSONArray statistics() {
        try {
            return new JSONArray(prefs().getString("statistics", "[]"));
        } catch (JSONException e) {
            // Stored text that cannot be parsed reads as no statistics, and the next removal
            // overwrites it.
            return new JSONArray();
        }
    }
}
