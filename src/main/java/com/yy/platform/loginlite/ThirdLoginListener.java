/*
 * Gets a third-party login's ThirdLoginResult, or the failure's source, code and text.
 */
package com.yy.platform.loginlite;

public interface ThirdLoginListener {
    void onSuccess(int reqId, ThirdLoginResult result);

    void onFail(int reqId, int srcType, int code, String desc);
}
