/*
 * Gets the outcome of sending an SMS code: success, a further verification step through onNext, or
 * failure.
 */
package com.yy.platform.loginlite;

public interface SendSmsListener {
    void onSuccess(int reqId);

    void onNext(int reqId, int code, String desc, PendingVerification verification);

    void onFail(int reqId, int srcType, int code, String desc);
}
