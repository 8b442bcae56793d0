/*
 * Gets a scan's result string on success, or the failure's source, code and text.
 */
package com.yy.platform.loginlite;

public interface QrScanListener {
    void onSuccess(int reqId, String data);

    void onFail(int reqId, int srcType, int code, String desc);
}
