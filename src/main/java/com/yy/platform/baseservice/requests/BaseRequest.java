/*
 * Holds what every typed request shares: a method number, request options built from a Bundle, a
 * Handler for delivery and one of two callback kinds. Subclasses fill response in unmarshal and
 * report outcomes through notifyResult, which each one implements.
 */
package com.yy.platform.baseservice.requests;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.ResponseCallbacks.ResponseCallback;
import com.yy.platform.baseservice.ResponseCallbacks.ResponseListener;
import com.yy.platform.baseservice.marshal.NumberUtils;
import com.yy.platform.baseservice.marshal.PendingRequest;

public abstract class BaseRequest<T extends PendingRequest> extends PendingRequest {

    protected int method;
    protected SettingsHolder.RequestOptions params;
    protected ResponseCallback<T> callback;
    protected ResponseListener<T> indexedCallback;
    protected Handler handler;
    protected T response;

    public BaseRequest(long appId, int method, ResponseCallback<T> callback, Bundle params, Handler handler) {
        setAppId(NumberUtils.fromLong(appId));
        this.method = method;
        this.params = new SettingsHolder.RequestOptions(params);
        this.callback = callback;
        this.handler = handler;
    }

    /**
     * Sets indexedCallback instead of callback; whichever constructor runs leaves the other
     * callback null, and UploadRequest tests for that to pick a delivery path.
     */
    public BaseRequest(long appId, int method, ResponseListener<T> callback, Bundle params, Handler handler) {
        setAppId(NumberUtils.fromLong(appId));
        this.method = method;
        this.params = new SettingsHolder.RequestOptions(params);
        this.indexedCallback = callback;
        this.handler = handler;
    }

    @Override
    public void unmarshal(byte[] data) {
        super.unmarshal(data);
    }

    @Override
    public byte[] serialize() {
        // Subclasses call their own writeMarshallable before calling this method, so their params
        // come ahead of the method int and the options in call order.
        writeInt(method);
        buffer = writeMarshallable(params);
        return super.serialize();
    }

    public abstract void notifyResult(final int requestId, final int result);
}
