/*
 * Handles the reply to a QR-auth cancel request for uid. Unlike the login callbacks it keeps no
 * start time and sends no StatsRecord; it only logs and calls the listener. The url argument of
 * both callbacks is ignored.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.ResponseCallbacks;
import com.yy.platform.baseservice.errors.SdkErrors;
import com.yy.platform.baseservice.errors.ServiceErrors;
import com.yy.platform.baseservice.requests.UploadRequest;
import com.yy.platform.loginlite.proto.Errcode;
import com.yy.platform.loginlite.proto.QrAuthCancelResponse;

class QrAuthCancelCallback implements ResponseCallbacks.ResponseListener<UploadRequest.UploadResponse> {
  long uid;
  QrAuthCancelListener listener;

  @Override
  public void onFail(int requestId, String url, int errByManager, int errByService, Exception exception) {
    AuthCore.AuthLogger.log(AuthCore.tag, "qr auth cancel for service fail,uid=" + uid + ",reqId=" + requestId + ",svcSdkCode:" + errByManager + ",svcSrvCode: " + errByService + ",svcEx:" + exception.getMessage());
    // When errByManager is not 1 the listener gets category 0 with an SdkErrors code; when it is
    // 1, category 1 with the ServiceErrors code.
    if (errByManager != 1) {
      listener.onFail(requestId, 0, errByManager, SdkErrors.getDescription(errByManager));
    } else {
      listener.onFail(requestId, 1, errByService, ServiceErrors.getDescription(errByService));
    }

  }

  @Override
  public void onSuccess(int requestId, String url, UploadRequest.UploadResponse uploadResponse) {
    try {
      QrAuthCancelResponse qrAuthCancelResponse = QrAuthCancelResponse.newBuilder().mergeFrom(uploadResponse.payload).build();
      AuthCore.AuthLogger.log(AuthCore.tag, "qr auth cancel success,uid=" + uid + ",reqId=" + requestId + ",authSrvCode:" + qrAuthCancelResponse.getErrcode() + ", authSrvDesc:" + qrAuthCancelResponse.getDescription());
      // Only Errcode.SUCCESS calls onSuccess; any other code goes to onFail as category 4 with the
      // code number.
      if (qrAuthCancelResponse.getErrcode() == Errcode.SUCCESS) {
        listener.onSuccess(requestId);
      } else {
        listener.onFail(requestId, 4, qrAuthCancelResponse.getErrcode().getNumber(), qrAuthCancelResponse.getDescription());
      }

    } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
      AuthCore.AuthLogger.log(AuthCore.tag, "qr auth cancel fail,uid=" + uid + ",reqId=" + requestId + ",exceptionDesc:" + invalidProtocolBufferException.getMessage());
      listener.onFail(requestId, 3, 0, invalidProtocolBufferException.getMessage());
    }

  }
}
