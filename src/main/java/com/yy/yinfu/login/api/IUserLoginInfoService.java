/*
 * The app-wide answer to who is signed in, how, and with what profile. Callers read state through
 * the getters and ask for a profile refresh or clear through updateUserBaseInfo.
 */
package com.yy.yinfu.login.api;

import com.yy.yinfu.login.api.base.LoginType;
import com.yy.yinfu.login.api.base.UserBaseInfo;

/**
 * The signed-in user as the app sees it.
 */
public interface IUserLoginInfoService {
    boolean isLogined();

    long getUid();

    UserBaseInfo getUserBaseInfo();

    /** Null refetches the profile when logged in, and clears it otherwise. */
    void updateUserBaseInfo(UserBaseInfo info);

    /**
     * Passes null, so it refetches while logged in and clears when logged out.
     */
    default void updateUserBaseInfo() {
        updateUserBaseInfo(null);
    }

    LoginType getLoginType();

    boolean isNewUser();

    String getOTP();
}
