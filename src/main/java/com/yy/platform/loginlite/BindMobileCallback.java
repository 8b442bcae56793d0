/*
 * Handles the reply to a bind-mobile request sent through YYServiceCore.rpcCall. The creator must
 * set startTime, uid, phoneNumber and listener before handing the object over, since both
 * callbacks read them. Transport failures map to category 0 or 1 as in AuthCore; a decoded
 * BindMobileResponse succeeds only on ClientRegisterErr.CSUCCESS. Every outcome except an
 * unparsable payload ends with a "BindMobile" StatsRecord sent to StatsReporter.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.YYServiceCore;
import com.yy.platform.baseservice.ResponseCallbacks;
import com.yy.platform.baseservice.errors.SdkErrors;
import com.yy.platform.baseservice.errors.ServiceErrors;
import com.yy.platform.baseservice.requests.UploadRequest;
import com.yy.platform.loginlite.proto.BindMobileResponse;
import com.yy.platform.loginlite.proto.ClientRegisterErr;

class BindMobileCallback implements ResponseCallbacks.ResponseListener<UploadRequest.UploadResponse> {
  /**
   * elapsedMs is now minus this value, so it must be set from System.currentTimeMillis() before
   * the request; left at 0, the figure becomes the whole clock reading.
   */
  long startTime;
  /**
   * uid and phoneNumber are only written into log lines.
   */
  long uid;
  String phoneNumber;
  BindMobileListener listener;

  @Override
  public void onFail(int requestId, String url, int errByManager, int errByService, Exception exception) {
    long endTime = System.currentTimeMillis() - startTime;
    StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
    statsRecord.elapsedMs = endTime;
    statsRecord.funcName = "BindMobile";
    statsRecord.result = 2;
    AuthCore.AuthLogger.log(AuthCore.tag, "bind by sms for service fail,phoNum=" + phoneNumber + ",uid=" + uid + ",reqId=" + requestId + ",svcSdkCode:" + errByManager + ",svcSrvCode: " + errByService + ",svcEx:" + exception.getMessage());
    // errByManager of 1 selects the service code, e.g. errByService 7 gives onFail(id, 1, 7,
    // ServiceErrors.getDescription(7)); any other value reports errByManager as category 0.
    if (errByManager != 1) {
      statsRecord.errType = 1;
      statsRecord.errCode = errByManager;
      statsRecord.errDesc = SdkErrors.getDescription(errByManager);
      listener.onFail(requestId, 0, errByManager, SdkErrors.getDescription(errByManager));
    } else {
      statsRecord.errType = 2;
      statsRecord.errCode = errByService;
      statsRecord.errDesc = ServiceErrors.getDescription(errByService);
      listener.onFail(requestId, 1, errByService, ServiceErrors.getDescription(errByService));
    }

    statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
    statsRecord.url = url;
    StatsReporter.getInstance().dispatch(statsRecord);
    StatsReporter.getInstance().report(statsRecord);
  }

  @Override
  public void onSuccess(int requestId, String url, UploadRequest.UploadResponse uploadResponse) {
    try {
      long endTime = System.currentTimeMillis() - startTime;
      StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
      statsRecord.elapsedMs = endTime;
      statsRecord.funcName = "BindMobile";
      BindMobileResponse bindMobileResponse = BindMobileResponse.newBuilder().mergeFrom(uploadResponse.payload).build();
      AuthCore.AuthLogger.log(AuthCore.tag, "bind by sms call success,phoNum=" + phoneNumber + ",uid=" + uid + ",reqId=" + requestId + ",authSrvCode:" + bindMobileResponse.getErrcode() + ", authSrvDesc:" + bindMobileResponse.getDescription());
      // Any other register code goes to the listener as category 5 with stats errType 6, in
      // contrast to category 4 and errType 5 used for Errcode replies.
      if (bindMobileResponse.getErrcode() == ClientRegisterErr.CSUCCESS) {
        statsRecord.errCode = 0;
        statsRecord.errType = 0;
        statsRecord.result = 0;
        listener.onSuccess(requestId);
      } else {
        statsRecord.errType = 6;
        statsRecord.errCode = bindMobileResponse.getErrcode().getNumber();
        statsRecord.result = 2;
        statsRecord.errDesc = bindMobileResponse.getDescription();
        listener.onFail(requestId, 5, bindMobileResponse.getErrcode().getNumber(), bindMobileResponse.getDescription());
      }

      statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
      statsRecord.url = url;
      StatsReporter.getInstance().dispatch(statsRecord);
      StatsReporter.getInstance().report(statsRecord);
    } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
      AuthCore.AuthLogger.log(AuthCore.tag, "bind by sms call fail,phoNum=" + phoneNumber + ",uid=" + uid + ",reqId=" + requestId + ",exceptionDesc:" + invalidProtocolBufferException.getMessage());
      listener.onFail(requestId, 3, 0, invalidProtocolBufferException.getMessage());
    }

  }
}
