/*
 * Gets the outcome of confirming a QR authorization by its request id, with failure details.
 */
package com.yy.platform.loginlite;

public interface QrAuthConfirmListener {
    void onSuccess(int reqId);

    void onFail(int reqId, int srcType, int code, String desc);
}
