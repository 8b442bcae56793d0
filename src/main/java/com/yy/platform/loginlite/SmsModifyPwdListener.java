/*
 * onResult carries the outcome of a completed password change with its own code; onFail covers a
 * failed request.
 */
package com.yy.platform.loginlite;

public interface SmsModifyPwdListener {
    void onResult(int reqId, int resultCode, String desc);

    void onFail(int reqId, int srcType, int code, String desc);
}
