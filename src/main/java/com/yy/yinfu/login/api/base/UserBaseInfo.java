/*
 * Holds the profile fields and copies them out of a Gson parse of the server's JSON. getJSONString
 * and toString write the same fields back with Gson, so both give the same text.
 */
package com.yy.yinfu.login.api.base;

import com.google.gson.Gson;

/**
 * The signed-in user's profile, as the profile JSON that the server returns; it goes back to JSON
 * field by field.
 */
public class UserBaseInfo {
    private long uid;
    private String nick = "";
    private int gender;
    private String logo = "";
    private String city = "";

    public UserBaseInfo() {
    }

    public UserBaseInfo(String profile) {
        // Gson yields null for an empty profile, which is refused below; malformed JSON throws
        // from Gson itself.
        UserBaseInfo info = new Gson().fromJson(profile, UserBaseInfo.class);
        if (info == null) {
            throw new IllegalArgumentException("no profile in " + profile);
        }
        // A constructor cannot replace this, so each field is copied from the parsed twin; fields
        // missing from the JSON keep the no-arg defaults.
        uid = info.uid;
        nick = info.nick;
        gender = info.gender;
        logo = info.logo;
        city = info.city;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return nick;
    }

    public String getHeadUrl() {
        return logo;
    }

    public String getJSONString() {
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return getJSONString();
    }
}
