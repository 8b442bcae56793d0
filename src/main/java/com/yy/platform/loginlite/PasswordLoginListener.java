/*
 * Besides success and failure, onNext hands over the further verification step that must be done
 * before the login completes.
 */
package com.yy.platform.loginlite;

public interface PasswordLoginListener {
    void onSuccess(int reqId, LoginResult result);

    void onNext(int reqId, int code, String desc, PendingVerification verification);

    void onFail(int reqId, int srcType, int code, String desc);
}
