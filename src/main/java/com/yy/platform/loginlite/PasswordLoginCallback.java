/*
 * Handles the reply to a password login. startTime, account and listener must be set before the
 * request, since both callbacks read them. SUCCESS fills a LoginResult and stores the credit
 * through AuthPrefs for later loginByCredit calls. NEXT_VER and VCODE_ERR both reach the listener
 * as onNext and replace AuthCore.sessionToken, which the next AuthCore.loginBySms or sendSmsCode
 * sends back. Every other code fails as category 4. Each outcome except an unparsable payload
 * sends a "passwordLogin" StatsRecord.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.YYServiceCore;
import com.yy.platform.baseservice.ResponseCallbacks;
import com.yy.platform.baseservice.errors.SdkErrors;
import com.yy.platform.baseservice.errors.ServiceErrors;
import com.yy.platform.baseservice.requests.UploadRequest;
import com.yy.platform.loginlite.proto.Errcode;
import com.yy.platform.loginlite.proto.PasswordLoginResponse;

class PasswordLoginCallback implements ResponseCallbacks.ResponseListener<UploadRequest.UploadResponse> {
  /**
   * elapsedMs is computed as now minus this value, so it has to hold the send time in
   * milliseconds.
   */
  long startTime;
  String account;
  PasswordLoginListener listener;

  @Override
  public void onFail(int requestId, String url, int errByManager, int errByService, Exception exception) {
    long endTime = System.currentTimeMillis() - startTime;
    StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
    statsRecord.elapsedMs = endTime;
    statsRecord.funcName = "passwordLogin";
    statsRecord.result = 2;
    // AuthCore.logger is used only to reach the static AuthLogger.log, so this works even before
    // getInstance has set it.
    AuthCore.logger.log(AuthCore.tag, "password login service fail,acc=" + account + ",reqId=" + requestId + ",svcSdkCode:" + errByManager + ",svcSrvCode: " + errByService + ",svcEx:" + exception.getMessage());
    // When errByManager is not 1 the listener gets category 0 with that code; when it is 1,
    // category 1 with errByService.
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
      statsRecord.funcName = "passwordLogin";
      PasswordLoginResponse passwordLoginResponse = PasswordLoginResponse.newBuilder().mergeFrom(uploadResponse.payload).build();
      AuthCore.logger.log(AuthCore.tag, "password login call success,acc=" + account + ",reqId=" + requestId + ",authSrvCode:" + passwordLoginResponse.getErrcode() + ", authSrvDesc:" + passwordLoginResponse.getDescription());
      // Only Errcode.SUCCESS counts as a login; the reply's user info provides uid, credit and
      // passport.
      if (passwordLoginResponse.getErrcode() == Errcode.SUCCESS) {
        statsRecord.errCode = 0;
        statsRecord.errType = 0;
        statsRecord.result = 0;
        LoginResult loginResult = new LoginResult();
        loginResult.uid = passwordLoginResponse.getUserInfo().getUid();
        loginResult.credit = passwordLoginResponse.getUserInfo().getCredit();
        loginResult.passport = passwordLoginResponse.getUserInfo().getPassport();
        loginResult.serverTime = passwordLoginResponse.getServerTime();
        loginResult.extInfo = passwordLoginResponse.getExtInfo();
        // serverTime * 1000L is computed in long, e.g. 3,000,000 gives 3,000,000,000 without int
        // overflow; the saved credit lets a later loginByCredit for this uid succeed.
        AuthPrefs.saveCredit(loginResult.uid, loginResult.credit, loginResult.serverTime * 1000L);
        listener.onSuccess(requestId, loginResult);
      } else if (passwordLoginResponse.getErrcode() == Errcode.NEXT_VER) {
        statsRecord.errCode = 0;
        statsRecord.errType = 0;
        statsRecord.result = 0;
        PendingVerification pendingVerification = new PendingVerification();
        pendingVerification.verifyData = passwordLoginResponse.getVerifyData();
        AuthCore.sessionToken = passwordLoginResponse.getSessionToken();
        listener.onNext(requestId, passwordLoginResponse.getErrcode().getNumber(), passwordLoginResponse.getDescription(), pendingVerification);
      } else if (passwordLoginResponse.getErrcode() == Errcode.VCODE_ERR) {
        statsRecord.errType = 5;
        statsRecord.errCode = passwordLoginResponse.getErrcode().getNumber();
        statsRecord.result = 2;
        PendingVerification pendingVerification = new PendingVerification();
        pendingVerification.verifyData = passwordLoginResponse.getVerifyData();
        AuthCore.sessionToken = passwordLoginResponse.getSessionToken();
        listener.onNext(requestId, passwordLoginResponse.getErrcode().getNumber(), passwordLoginResponse.getDescription(), pendingVerification);
      } else {
        statsRecord.errType = 5;
        statsRecord.errCode = passwordLoginResponse.getErrcode().getNumber();
        statsRecord.result = 2;
        statsRecord.errDesc = passwordLoginResponse.getDescription();
        listener.onFail(requestId, 4, passwordLoginResponse.getErrcode().getNumber(), passwordLoginResponse.getDescription());
      }

      statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
      statsRecord.url = url;
      StatsReporter.getInstance().dispatch(statsRecord);
      StatsReporter.getInstance().report(statsRecord);
    } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
      AuthCore.logger.log(AuthCore.tag, "password login call fail,acc=" + account + ",reqId=" + requestId + ",exceptionDesc:" + invalidProtocolBufferException.getMessage());
      listener.onFail(requestId, 3, 0, invalidProtocolBufferException.getMessage());
    }

  }
}
