/*
 * Gets an SMS registration's LoginResult on success, or the failure's source, code and text.
 */
package com.yy.platform.loginlite;

public interface SmsRegisterListener {
    void onSuccess(int reqId, LoginResult result);

    void onFail(int reqId, int srcType, int code, String desc);
}
