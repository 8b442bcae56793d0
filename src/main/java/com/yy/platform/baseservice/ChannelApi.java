/*
 * Declares two channel calls: rpcCall sends an upload request with extras and answers through a
 * ResponseListener on the given Handler, and getNetOptimizeSwitch returns an int setting.
 */
package com.yy.platform.baseservice;

import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.requests.UploadRequest;

/**
 * The channel's calls, as YYServiceCore hands them out.
 */
public interface ChannelApi {
    int rpcCall(UploadRequest.UploadParams params, Bundle extras, Handler handler,
                ResponseCallbacks.ResponseListener<UploadRequest.UploadResponse> callback);

    int getNetOptimizeSwitch();
}
