/*
 * Handles the reply to an SMS-based password change. startTime, phoneNumber and listener must be
 * set before the request. Transport failures reach the listener's onFail as category 0 or 1; a
 * decoded reply always goes to onResult with its resultCode and description, with no split into
 * success and failure. Each outcome except an unparsable payload sends a "smsModifyPwd"
 * StatsRecord.
 */
package com.yy.platform.loginlite;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.YYServiceCore;
import com.yy.platform.baseservice.ResponseCallbacks;
import com.yy.platform.baseservice.errors.SdkErrors;
import com.yy.platform.baseservice.errors.ServiceErrors;
import com.yy.platform.baseservice.requests.UploadRequest;
import com.yy.platform.loginlite.proto.ModifyPwdResponse;

class SmsModifyPwdCallback implements ResponseCallbacks.ResponseListener<UploadRequest.UploadResponse> {
  /**
   * elapsedMs is now minus this value, so it must hold the send time in milliseconds.
   */
  long startTime;
  String phoneNumber;
  SmsModifyPwdListener listener;

  @Override
  public void onFail(int requestId, String url, int errByManager, int errByService, Exception exception) {
    long endTime = System.currentTimeMillis() - startTime;
    StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
    statsRecord.elapsedMs = endTime;
    statsRecord.funcName = "smsModifyPwd";
    statsRecord.result = 2;
    AuthCore.logger.log(AuthCore.tag, "sms modify password for service fail,phoNo=" + phoneNumber + ",reqId=" + requestId + ",svcSdkCode:" + errByManager + ",svcSrvCode: " + errByService + ",svcEx:" + exception.getMessage());
    // When errByManager is not 1 the listener gets category 0 and stats errType 1; when it is 1,
    // category 1 and errType 2.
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
  public void onSuccess(int requestId, String url, UploadRequest.UploadResponse uploadResponse)
  {
    try {
      long endTime = System.currentTimeMillis() - startTime;
      StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
      statsRecord.elapsedMs = endTime;
      statsRecord.funcName = "smsModifyPwd";
      // Set before decoding, so every decoded reply is counted as a success in the stats whatever
      // its resultCode; the resultCode only appears as errCode.
      statsRecord.errType = 0;
      statsRecord.result = 0;
      ModifyPwdResponse smsModifyPwdResponse = ModifyPwdResponse.newBuilder().mergeFrom(uploadResponse.payload).build();
      statsRecord.errCode = smsModifyPwdResponse.getResultCode();
      statsRecord.errDesc = smsModifyPwdResponse.getDescription();
      // The log shows the reply's errcode, while the listener below receives its resultCode.
      AuthCore.logger.log(AuthCore.tag, "sms modify password call success,phoNo=" + phoneNumber + ",reqId=" + requestId + ",authSrvCode:" + smsModifyPwdResponse.getErrcode() + ", authSrvDesc:" + smsModifyPwdResponse.getDescription());
      listener.onResult(requestId, smsModifyPwdResponse.getResultCode(), smsModifyPwdResponse.getDescription());

      statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
      statsRecord.url = url;
      StatsReporter.getInstance().dispatch(statsRecord);
      StatsReporter.getInstance().report(statsRecord);
    } catch (InvalidProtocolBufferException invalidProtocolBufferException) {
      AuthCore.logger.log(AuthCore.tag, "sms modify password call fail,phoNo=" + phoneNumber + ",reqId=" + requestId + ",exceptionDesc:" + invalidProtocolBufferException.getMessage());
      listener.onFail(requestId, 3, 0, invalidProtocolBufferException.getMessage());
    }

  }
}
