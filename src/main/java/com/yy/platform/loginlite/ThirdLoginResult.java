/*
 * Mutable holder of a third-party login's outcome, including the login token and the third-party
 * user text.
 */
package com.yy.platform.loginlite;

public class ThirdLoginResult {
    public long uid;
    public boolean newUser;
    public String loginToken;
    public String channel;
    public long serverTime;
    public String thirdUser;
}
