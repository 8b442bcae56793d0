/*
 * Gets a credit login's outcome: a LoginResult on success, or the source type, code and text on
 * failure.
 */
package com.yy.platform.loginlite;

public interface CreditLoginCallback {
    void onSuccess(int reqId, LoginResult result);

    void onFail(int reqId, int srcType, int code, String desc);
}
