/*
 * Mutable holder of a login's outcome with public fields and no checks, so any field may still
 * hold its default.
 */
package com.yy.platform.loginlite;

/**
 * A successful login: the uid and the credit that logs it in again.
 */
public class LoginResult {
    public long uid;
    public String credit;
    public String passport;
    public long serverTime;
    public boolean isNewUser;
    public String extInfo;
}
