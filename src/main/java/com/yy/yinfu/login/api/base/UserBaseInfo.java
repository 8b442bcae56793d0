package com.yy.yinfu.login.api.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's profile, kept as the profile JSON that the server returns.
 */
public class UserBaseInfo {
    private final JSONObject json;

    public UserBaseInfo() {
        this("{}");
    }

    public UserBaseInfo(String profile) {
        try {
            json = new JSONObject(profile);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setUid(long uid) {
        try {
            json.put("uid", uid);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getName() {
        return json.optString("nick");
    }

    public String getHeadUrl() {
        return json.optString("logo");
    }

    public String getJSONString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
