/*
 * Handles the reply to an SMS registration. startTime, account and listener must be set before the
 * request. Transport failures map to category 0 or 1; a decoded RegisterBySmsResponse succeeds
 * only on ClientRegisterErr.CSUCCESS, and any other code fails as category 5 with stats errType 6.
 * Each outcome except an unparsable payload sends a "smsRegister" StatsRecord.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.YYServiceCore;
import com.yy.platform.baseservice.ResponseCallbacks;
import com.yy.platform.baseservice.errors.SdkErrors;
import com.yy.platform.baseservice.errors.ServiceErrors;
import com.yy.platform.baseservice.requests.UploadRequest;
import com.yy.platform.loginlite.proto.ClientRegisterErr;
import com.yy.platform.loginlite.proto.RegisterBySmsResponse;

class SmsRegisterCallback implements ResponseCallbacks.ResponseListener<UploadRequest.UploadResponse> {
  /**
   * elapsedMs is now minus this value, so it must be set to the send time.
   */
  long startTime;
  String account;
  SmsRegisterListener listener;

  @Override
  public void onFail(int requestId, String url, int errByManager, int errByService, Exception exception) {
    long endTime = System.currentTimeMillis() - startTime;
    StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
    statsRecord.elapsedMs = endTime;
    statsRecord.funcName = "smsRegister";
    statsRecord.result = 2;
    AuthCore.AuthLogger.log(AuthCore.tag, "register by sms for service fail,acc=" + account + ",reqId=" + requestId + ",svcSdkCode:" + errByManager + ",svcSrvCode: " + errByService + ",svcEx:" + exception.getMessage());
    // errByManager of 1 selects errByService as a category 1 code; any other value reports
    // errByManager as category 0.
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
      statsRecord.funcName = "smsRegister";
      RegisterBySmsResponse registerBySmsResponse = RegisterBySmsResponse.newBuilder().mergeFrom(uploadResponse.payload).build();
      AuthCore.AuthLogger.log(AuthCore.tag, "register by sms call success,acc=" + account + ",reqId=" + requestId + ",authSrvCode:" + registerBySmsResponse.getErrcode() + ", authSrvDesc:" + registerBySmsResponse.getDescription());
      // On success only uid and serverTime are filled, and no credit is saved through AuthPrefs,
      // unlike the login callbacks, so this call gives a later loginByCredit nothing to send.
      if (registerBySmsResponse.getErrcode() == ClientRegisterErr.CSUCCESS) {
        statsRecord.errCode = 0;
        statsRecord.errType = 0;
        statsRecord.result = 0;
        LoginResult loginResult = new LoginResult();
        loginResult.uid = registerBySmsResponse.getUserInfo().getUid();
        loginResult.serverTime = registerBySmsResponse.getServerTime();
        listener.onSuccess(requestId, loginResult);
      } else {
        // Register codes use category 5 and errType 6, kept apart from the category 4 and errType
        // 5 used for Errcode replies.
        statsRecord.errType = 6;
        statsRecord.errCode = registerBySmsResponse.getErrcode().getNumber();
        statsRecord.result = 2;
        statsRecord.errDesc = registerBySmsResponse.getDescription();
        listener.onFail(requestId, 5, registerBySmsResponse.getErrcode().getNumber(), registerBySmsResponse.getDescription());
      }

      statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
      statsRecord.url = url;
      StatsReporter.getInstance().dispatch(statsRecord);
      StatsReporter.getInstance().report(statsRecord);
    } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
      AuthCore.AuthLogger.log(AuthCore.tag, "login by sms call fail,acc=" + account + ",reqId=" + requestId + ",exceptionDesc:" + invalidProtocolBufferException.getMessage());
      listener.onFail(requestId, 3, 0, invalidProtocolBufferException.getMessage());
    }

  }
}
