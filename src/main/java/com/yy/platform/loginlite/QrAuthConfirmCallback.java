/*
 * Handles the reply to a QR-auth confirm request through the untyped ResponseCallback interface,
 * which gives no url. onSuccess casts the raw object to UploadRequest.UploadResponse and passes it
 * to handleResponse, which decodes a QrAuthConfirmResponse and reports success or category 4. Only
 * log lines are written; no StatsRecord is sent.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.ResponseCallbacks;
import com.yy.platform.baseservice.errors.SdkErrors;
import com.yy.platform.baseservice.errors.ServiceErrors;
import com.yy.platform.baseservice.requests.UploadRequest;
import com.yy.platform.loginlite.proto.Errcode;
import com.yy.platform.loginlite.proto.QrAuthConfirmResponse;

class QrAuthConfirmCallback implements ResponseCallbacks.ResponseCallback {
  long uid;
  QrAuthConfirmListener listener;

  /**
   * Public, so a caller that already holds an UploadResponse can run the decoding and listener
   * dispatch directly.
   */
  public void handleResponse(int requestId, UploadRequest.UploadResponse uploadResponse) {
    try {
      QrAuthConfirmResponse qrAuthConfirmResponse = QrAuthConfirmResponse.newBuilder().mergeFrom(uploadResponse.payload).build();
      AuthCore.AuthLogger.log(AuthCore.tag, "qr auth confirm success,uid=" + uid + ",reqId=" + requestId + ",authSrvCode:" + qrAuthConfirmResponse.getErrcode() + ", authSrvDesc:" + qrAuthConfirmResponse.getDescription());
      if (qrAuthConfirmResponse.getErrcode() == Errcode.SUCCESS) {
        listener.onSuccess(requestId);
      } else {
        listener.onFail(requestId, 4, qrAuthConfirmResponse.getErrcode().getNumber(), qrAuthConfirmResponse.getDescription());
      }

    } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
      AuthCore.AuthLogger.log(AuthCore.tag, "qr auth confirm fail,uid=" + uid + ",reqId=" + requestId + ",exceptionDesc:" + invalidProtocolBufferException.getMessage());
      listener.onFail(requestId, 3, 0, invalidProtocolBufferException.getMessage());
    }

  }

  @Override
  public void onFail(int requestId, int errByManager, int errByService, Exception exception) {
    AuthCore.AuthLogger.log(AuthCore.tag, "qr auth confirm for service fail,uid=" + uid + ",reqId=" + requestId + ",svcSdkCode:" + errByManager + ",svcSrvCode: " + errByService + ",svcEx:" + exception.getMessage());
    if (errByManager != 1) {
      listener.onFail(requestId, 0, errByManager, SdkErrors.getDescription(errByManager));
    } else {
      listener.onFail(requestId, 1, errByService, ServiceErrors.getDescription(errByService));
    }

  }

  @Override
  public void onSuccess(int requestId, Object responseObj) {
    // The cast assumes the service always delivers an UploadResponse; any other object type throws
    // ClassCastException here before the listener is called.
    handleResponse(requestId, (UploadRequest.UploadResponse) responseObj);
  }
}
