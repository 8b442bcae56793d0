/*
 * Handles the reply to a QR scan request through the untyped ResponseCallback interface. onSuccess
 * casts the raw response and hands it to handleResponse, which decodes a QrScanResponse and gives
 * the listener its data on Errcode.SUCCESS. It only logs; no StatsRecord is sent.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.ResponseCallbacks;
import com.yy.platform.baseservice.errors.SdkErrors;
import com.yy.platform.baseservice.errors.ServiceErrors;
import com.yy.platform.baseservice.requests.UploadRequest;
import com.yy.platform.loginlite.proto.Errcode;
import com.yy.platform.loginlite.proto.QrScanResponse;

class QrScanCallback implements ResponseCallbacks.ResponseCallback {
  long uid;
  QrScanListener listener;

  /**
   * Public, so it can also be called directly with an UploadResponse that is already in hand.
   */
  public void handleResponse(int requestId, UploadRequest.UploadResponse uploadResponse) {
    try {
      QrScanResponse qrScanResponse = QrScanResponse.newBuilder().mergeFrom(uploadResponse.payload).build();
      AuthCore.AuthLogger.log(AuthCore.tag, "qr scan success,uid=" + uid + ",reqId=" + requestId + ",authSrvCode:" + qrScanResponse.getErrcode() + ", authSrvDesc:" + qrScanResponse.getDescription());
      if (qrScanResponse.getErrcode() == Errcode.SUCCESS) {
        // Only on success does the listener receive the reply's data field.
        listener.onSuccess(requestId, qrScanResponse.getData());
      } else {
        listener.onFail(requestId, 4, qrScanResponse.getErrcode().getNumber(), qrScanResponse.getDescription());
      }

    } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
      // An unparsable payload gives category 3 with code 0.
      AuthCore.AuthLogger.log(AuthCore.tag, "qr scan fail,uid=" + uid + ",reqId=" + requestId + ",exceptionDesc:" + invalidProtocolBufferException.getMessage());
      listener.onFail(requestId, 3, 0, invalidProtocolBufferException.getMessage());
    }

  }

  @Override
  public void onFail(int requestId, int errByManager, int errByService, Exception exception) {
    AuthCore.AuthLogger.log(AuthCore.tag, "qr scan for service fail,uid=" + uid + ",reqId=" + requestId + ",svcSdkCode:" + errByManager + ",svcSrvCode: " + errByService + ",svcEx:" + exception.getMessage());
    if (errByManager != 1) {
      listener.onFail(requestId, 0, errByManager, SdkErrors.getDescription(errByManager));
    } else {
      listener.onFail(requestId, 1, errByService, ServiceErrors.getDescription(errByService));
    }

  }

  @Override
  public void onSuccess(int requestId, Object responseObj) {
    // A response object of any other type throws ClassCastException here.
    handleResponse(requestId, (UploadRequest.UploadResponse) responseObj);
  }
}
