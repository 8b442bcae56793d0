/*
 * Client entry point of the login SDK: getInstance loads the native libraries and sets up logging,
 * preferences and a main-thread handler once, then returns a singleton through which credit,
 * third-party and SMS logins and SMS-code requests are made. Each request method builds a protobuf
 * message, wraps it in UploadRequest.UploadParams with a servant and function name, adds a
 * "neverbind" flag and a retry list, and passes it to YYServiceCore.rpcCall, returning that call's
 * request id. The anonymous listeners decode the reply, call the caller's listener, save any
 * returned credit through AuthPrefs and send a StatsRecord to StatsReporter. The static
 * sessionToken links calls: a NEXT_VER or VCODE_ERR reply stores a token that the next loginBySms
 * or sendSmsCode sends back. getInstance must run before any request method.
 */
package com.yy.platform.loginlite;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.baseservice.YYServiceCore;
import com.yy.platform.baseservice.ResponseCallbacks;
import com.yy.platform.baseservice.errors.SdkErrors;
import com.yy.platform.baseservice.errors.ServiceErrors;
import com.yy.platform.baseservice.requests.UploadRequest;
import com.yy.platform.baseservice.utils.LibLoader;
import com.yy.platform.loginlite.proto.Errcode;
import com.yy.platform.loginlite.proto.LoginByCreditRequest;
import com.yy.platform.loginlite.proto.LoginByCreditResponse;
import com.yy.platform.loginlite.proto.LoginBySmsRequest;
import com.yy.platform.loginlite.proto.LoginBySmsResponse;
import com.yy.platform.loginlite.proto.SendSmsRequest;
import com.yy.platform.loginlite.proto.SendSmsResponse;
import com.yy.platform.loginlite.proto.ThirdLoginRequest;
import com.yy.platform.loginlite.proto.ThirdLoginResponse;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is static, so the state is shared process-wide rather than held per instance.
 */
public class AuthCore implements AuthApi
{
  /**
   * Used as the log tag by this class and by all the callback classes in the package.
   */
  public static String tag = "authsdk";
  /**
   * Copied into StatsReporter.StatsRecord.sdkVersion on the first getInstance call.
   */
  public static String version = "2.2.3";
  /**
   * Set in getInstance; because AuthLogger.log is static, calls made through this field still run
   * while it is null and then fall back to Log.i.
   */
  protected static AuthLogger logger;
  /**
   * Stays null until the first getInstance call; every later call returns this same object.
   */
  private static AuthCore instance=null;
  /**
   * Bound to the main looper of the context given to the first getInstance call; only the
   * missing-credit path of loginByCredit posts to it.
   */
  private static Handler mainHandler;
  /**
   * Replaced by NEXT_VER or VCODE_ERR replies here and in PasswordLoginCallback, and sent back by
   * the next loginBySms or sendSmsCode; a SUCCESS reply does not clear it, so it stays until
   * another such reply replaces it.
   */
  static String sessionToken = "";
  protected static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

  /**
   * Synchronized, so threads racing on the first call still create only one instance; on every
   * later call channel, simulName, context and logListener are ignored.
   */
  public static synchronized AuthApi getInstance(Context context,String channel,String simulName,LogListener logListener)
  {
    if (instance == null)
    {
      // These static StatsRecord fields are stamped once and apply to every record built
      // afterwards.
      StatsReporter.StatsRecord.channel = channel;
      StatsReporter.StatsRecord.sdkVersion = AuthCore.version;
      StatsReporter.StatsRecord.platform = 2;
       // On API level 19 and below gnustl_shared is loaded first, so it is already in place when
       // yyauthlite is loaded.
       if (Build.VERSION.SDK_INT <= 19) {
        LibLoader.loadLibrary(context, "gnustl_shared");
      }
      LibLoader.loadLibrary(context, "yyauthlite");
      LibLoader.loadLibrary(context, "DeviceIdentifier");
      // The constructor stores logListener in AuthLogger's static field; a null listener makes
      // every log line go to Log.i.
      logger = new AuthLogger(logListener);
      // Must come before any request, since every request reads device info or stored credit from
      // AuthPrefs.
      AuthPrefs.init(context,channel,simulName);
      instance = new AuthCore();
      mainHandler = new Handler(context.getMainLooper());
    }
    return instance;
  }

  protected static native byte[] GetOtp(long paramLong1, long paramLong2, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3, byte[] paramArrayOfByte4, byte[] paramArrayOfByte5);

  @Override
  public int loginByCredit(final long uid, final CreditLoginCallback creditLoginCallback)
  {
    String credVal = AuthPrefs.getCredit(uid);
    if (credVal.isEmpty())
    {
        // no stored credit for this uid: report the failure asynchronously on the main thread
        final int requestId = (int) System.currentTimeMillis();
        // The callback runs only after loginByCredit has returned -1, never inside the call.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run() {
                creditLoginCallback.onFail(requestId, 3, 1, LoginErrors.Common.getDescription(1));
            }
        });
        return -1;
    }


    // The uid is sent as its decimal string, e.g. 12345 becomes "12345".
    LoginByCreditRequest loginByCreditRequest = LoginByCreditRequest.newBuilder().setUid(String.valueOf(uid)).setCredit(credVal).setDeviceInfo(AuthPrefs.getDeviceInfo()).build();

    // The servant and function names pick the server method; loginBySms and sendSmsCode use the
    // same servant.
    UploadRequest.UploadParams uploadParams = new UploadRequest.UploadParams("UdbApp.LoginServer.LoginObj","LoginByCredit", loginByCreditRequest.toByteArray());
    Bundle bundle = new Bundle();
    bundle.putBoolean("neverbind", true);
    // retry intervals in milliseconds
    ArrayList<Integer> retryStrategy = new ArrayList<>();
    // Five entries of 5000 ms, 25000 ms in all; thirdLogin and loginBySms use the same list, while
    // sendSmsCode uses three entries of 10000 ms.
    retryStrategy.add(new Integer(5 * 1000));
    retryStrategy.add(new Integer(5 * 1000));
    retryStrategy.add(new Integer(5 * 1000));
    retryStrategy.add(new Integer(5 * 1000));
    retryStrategy.add(new Integer(5 * 1000));
    bundle.putIntegerArrayList("retrystrategy", retryStrategy);
    // Taken just before rpcCall, so elapsedMs covers the whole span from submission to the
    // callback.
    final long startTime = System.currentTimeMillis();

    // The returned id is the requestId later passed to both onFail and onSuccess below.
    return YYServiceCore.getInstance().rpcCall(uploadParams, bundle, null, new ResponseCallbacks.ResponseListener<UploadRequest.UploadResponse>()
    {
      @Override
      public void onFail(int requestId, String url, int errByManager, int errByService, Exception exception)
      {
        long endTime = System.currentTimeMillis() - startTime;
        StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
        statsRecord.elapsedMs = endTime;
        statsRecord.funcName = "creditLogin";
        statsRecord.result = 2;
        logger.log(tag, "login by credit for service fail,uid=" + uid + ",reqId=" + requestId + ",svcSdkCode:" + errByManager + ",svcSrvCode: " + errByService + ",svcEx:" + exception.getMessage());
        if (errByManager != 1)
        {
          statsRecord.errType = 1;
          statsRecord.errCode = errByManager;
          statsRecord.errDesc = SdkErrors.getDescription(errByManager);
          creditLoginCallback.onFail(requestId, 0, errByManager, SdkErrors.getDescription(errByManager));
        }
        else
        {
          statsRecord.errType = 2;
          statsRecord.errCode = errByService;
          statsRecord.errDesc = ServiceErrors.getDescription(errByService);
          creditLoginCallback.onFail(requestId, 1, errByService, ServiceErrors.getDescription(errByService));
        }
        // Runs after the caller's callback, so an exception thrown from that callback skips both
        // dispatch and report.
        statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
        statsRecord.url = url;
        StatsReporter.getInstance().dispatch(statsRecord);
        StatsReporter.getInstance().report(statsRecord);
      }

      @Override
      public void onSuccess(int requestId, String url, UploadRequest.UploadResponse uploadResponse)
      {
        try
        {
          long endTime = System.currentTimeMillis() - startTime;
          StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
          statsRecord.elapsedMs = endTime;
          statsRecord.funcName = "creditLogin";
          // A payload that does not parse throws here and jumps to the catch below, so no
          // StatsRecord is sent for it.
          LoginByCreditResponse loginByCreditResponse = LoginByCreditResponse.newBuilder().mergeFrom(uploadResponse.payload).build();
          logger.log(tag, "login by credit call success,uid=" + uid + ",reqId=" + requestId + ",authSrvCode:" + loginByCreditResponse.getErrcode() + ", authSrvDesc:" + loginByCreditResponse.getDescription());
          if (loginByCreditResponse.getErrcode() == Errcode.SUCCESS)
          {
            statsRecord.errCode = 0;
            statsRecord.errType = 0;
            statsRecord.result = 0;
            LoginResult loginResult = new LoginResult();
            loginResult.uid = loginByCreditResponse.getUserInfo().getUid();
            loginResult.credit = loginByCreditResponse.getUserInfo().getCredit();
            loginResult.passport = loginByCreditResponse.getUserInfo().getPassport();
            loginResult.serverTime = loginByCreditResponse.getServerTime();
            // Credit login always reports an existing user, unlike loginBySms, which reads the
            // flag from the reply.
            loginResult.isNewUser = false;
            loginResult.extInfo = loginByCreditResponse.getExtInfo();
            // Stores the credit from the reply, which the next loginByCredit for this uid will
            // send. The 1000L makes the product long, so a serverTime of 3,000,000 gives
            // 3,000,000,000 instead of overflowing int.
            AuthPrefs.saveCredit(loginResult.uid, loginResult.credit, loginResult.serverTime * 1000L);
            creditLoginCallback.onSuccess(requestId, loginResult);
          }
          else
          {
            // errType 5 marks a code returned by the auth server, as opposed to 1 and 2 for
            // transport codes.
            statsRecord.errType = 5;
            statsRecord.errCode = loginByCreditResponse.getErrcode().getNumber();
            statsRecord.result = 2;
            statsRecord.errDesc = loginByCreditResponse.getDescription();
            creditLoginCallback.onFail(requestId, 4, loginByCreditResponse.getErrcode().getNumber(), loginByCreditResponse.getDescription());
          }
          statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
          statsRecord.url = url;
          StatsReporter.getInstance().dispatch(statsRecord);
          StatsReporter.getInstance().report(statsRecord);
        }
        catch (InvalidProtocolBufferException exception)
        {
          // Reported as category 3 with code 0 and the exception text as description.
          logger.log(tag, "login by credit call fail,uid=" + uid + ",reqId=" + requestId + ",exceptionDesc:" + exception.getMessage());
          creditLoginCallback.onFail(requestId, 3, 0, exception.getMessage());
        }
      }
    });
  }


  @Override
  public int thirdLogin(final String channel, final String token, final int appType, final String oid, final String otherInfo, final String icon, final ThirdLoginListener thirdLoginListener)
  {
    ThirdLoginRequest thirdLoginRequest = ThirdLoginRequest.newBuilder().setVersion(1).setAppId(AuthPrefs.getDeviceInfo().getAppId()).setChannel(channel).setToken(token).setAppType(appType).setOid(oid).setOtherInfo(otherInfo).setSdkVersion(AuthPrefs.getDeviceInfo().getSdkVersion()).setDeviceId(AuthPrefs.getDeviceInfo().getDeviceId()).setIcon(icon).setTerminalInfo(AuthPrefs.getDeviceInfo().getTerminalInfo()).build();
    UploadRequest.UploadParams uploadParams = new UploadRequest.UploadParams("UdbApp.ThirdloginServer.ThirdloginObj","Thirdlogin", thirdLoginRequest.toByteArray());
    Bundle bundle = new Bundle();
    bundle.putBoolean("neverbind", true);
    ArrayList<Integer> retryStrategy = new ArrayList<>();
    retryStrategy.add(new Integer(5 * 1000));
    retryStrategy.add(new Integer(5 * 1000));
    retryStrategy.add(new Integer(5 * 1000));
    retryStrategy.add(new Integer(5 * 1000));
    retryStrategy.add(new Integer(5 * 1000));
    bundle.putIntegerArrayList("retrystrategy", retryStrategy);
    final long startTime = System.currentTimeMillis();
    return YYServiceCore.getInstance().rpcCall(uploadParams, bundle, null, new ResponseCallbacks.ResponseListener<UploadRequest.UploadResponse>()
    {
      @Override
      public void onFail(int requestId, String url, int errByManager, int errByService, Exception exception)
      {
        long endTime = System.currentTimeMillis() - startTime;
        StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
        statsRecord.elapsedMs = endTime;
        statsRecord.funcName = "thirdLogin";
        statsRecord.result = 2;
        logger.log(tag, "login by third for service fail,reqId= " + requestId + ",svcSdkCode:" + errByManager + ",svcSrvCode: " + errByService + ",svcEx:" + exception.getMessage());
        if (errByManager != 1)
        {
          statsRecord.errType = 1;
          statsRecord.errCode = errByManager;
          statsRecord.errDesc = SdkErrors.getDescription(errByManager);
          thirdLoginListener.onFail(requestId, 0, errByManager, SdkErrors.getDescription(errByManager));
        }
        else
        {
          statsRecord.errType = 2;
          statsRecord.errCode = errByService;
          statsRecord.errDesc = ServiceErrors.getDescription(errByService);
          thirdLoginListener.onFail(requestId, 1, errByService, ServiceErrors.getDescription(errByService));
        }
        statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
        statsRecord.url = url;
        StatsReporter.getInstance().dispatch(statsRecord);
        StatsReporter.getInstance().report(statsRecord);
      }

      @Override
      public void onSuccess(int requestId, String url, UploadRequest.UploadResponse uploadResponse)
      {
        try
        {
          long endTime = System.currentTimeMillis() - startTime;
          StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
          statsRecord.elapsedMs = endTime;
          statsRecord.funcName = "thirdLogin";
          ThirdLoginResponse thirdLoginResponse = ThirdLoginResponse.newBuilder().mergeFrom(uploadResponse.payload).build();
          // Success is the string "0"; the data is then read as a JSON object that must hold uid,
          // newUser, loginToken, channel, serverTime and thirdUser, and a missing key throws
          // JSONException and ends as category 3.
          if (thirdLoginResponse.getCode().equals("0"))
          {
            statsRecord.errCode = 0;
            statsRecord.errType = 0;
            statsRecord.result = 0;
            JSONObject thirdLoginData = new JSONObject(thirdLoginResponse.getData());
            ThirdLoginResult thirdLoginResult = new ThirdLoginResult();
            // The uid arrives as a decimal string, e.g. "12345" becomes 12345L; text that is not a
            // number throws NumberFormatException, caught below.
            thirdLoginResult.uid = Long.parseLong(thirdLoginData.getString("uid"));
            thirdLoginResult.newUser = thirdLoginData.getBoolean("newUser");
            thirdLoginResult.loginToken = thirdLoginData.getString("loginToken");
            thirdLoginResult.channel = thirdLoginData.getString("channel");
            thirdLoginResult.serverTime = thirdLoginData.getInt("serverTime");
            thirdLoginResult.thirdUser = thirdLoginData.getString("thirdUser");
            logger.log(tag, "login by third success,chanel=" + channel + ",oid=" + oid + ",reqId=" + requestId + ",thirdAuthSrvCode:" + thirdLoginResponse.getCode() + ",thirdAuthSrvDesc:" + thirdLoginResponse.getDescription() +",ts="+thirdLoginResult.serverTime);
            // The login token is stored as the uid's credit, so a later loginByCredit(uid) sends
            // this token.
            AuthPrefs.saveCredit(thirdLoginResult.uid, thirdLoginResult.loginToken, thirdLoginResult.serverTime * 1000L);
            thirdLoginListener.onSuccess(requestId, thirdLoginResult);
          }
          else {
              statsRecord.errType = 5;
              // The code is parsed as an int; a code that is not numeric throws here, so the
              // caller gets category 3 from the catch below instead of category 4, and no
              // StatsRecord is sent.
              statsRecord.errCode = Integer.parseInt(thirdLoginResponse.getCode());
              statsRecord.result = 2;
              statsRecord.errDesc = thirdLoginResponse.getDescription();
              logger.log(tag, "login by third fail,chanel=" + channel + ",oid=" + oid + ",reqId=" + requestId + ",thidAuthSrvCode:" + thirdLoginResponse.getCode() + ", thirdAuthSrvDesc:" + thirdLoginResponse.getDescription());
              thirdLoginListener.onFail(requestId, 4, Integer.parseInt(thirdLoginResponse.getCode()), thirdLoginResponse.getDescription());
          }
          statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
          statsRecord.url = url;
          StatsReporter.getInstance().dispatch(statsRecord);
          StatsReporter.getInstance().report(statsRecord);
        }
        catch (InvalidProtocolBufferException exception)
        {
          logger.log(tag, "login by third call fail,chanel=" + channel + ",oid=" + oid + ",reqId=" + requestId + ",exceptionDesc:" + exception.getMessage());
          thirdLoginListener.onFail(requestId, 3, 0, exception.getMessage());
        }
        catch (JSONException e) {
          logger.log(tag, "login by third call fail,chanel=" + channel + ",oid=" + oid + ",reqId=" + requestId + ",exceptionDesc:" + e.getMessage());
          thirdLoginListener.onFail(requestId, 3, 0, e.getMessage());
        }
        catch (NumberFormatException e) {
        logger.log(tag, "login by third call fail,chanel=" + channel + ",oid=" + oid + ",reqId=" + requestId + ",exceptionDesc:" + e.getMessage());
        thirdLoginListener.onFail(requestId, 3, 0, e.getMessage());
        }
      }
    });
  }



  @Override
  public int loginBySms(final String phoNo, final String smsCode, final String smsCodeNonce, final SmsLoginListener smsLoginListener)
  {
    LoginBySmsRequest loginBySmsRequest = LoginBySmsRequest.newBuilder().setPhoneNumber(phoNo).setSmsCode(smsCode).setDeviceInfo(AuthPrefs.getDeviceInfo()).setSmsCodeNonce(smsCodeNonce == null ? "" : smsCodeNonce).setSessionToken(sessionToken == null ? "" : sessionToken).build();
    UploadRequest.UploadParams uploadParams = new UploadRequest.UploadParams("UdbApp.LoginServer.LoginObj","LoginBySms", loginBySmsRequest.toByteArray());
    Bundle bundle = new Bundle();
    bundle.putBoolean("neverbind", true);
    ArrayList<Integer> retryStrategy = new ArrayList<Integer>();
    retryStrategy.add(new Integer(5 * 1000));
    retryStrategy.add(new Integer(5 * 1000));
    retryStrategy.add(new Integer(5 * 1000));
    retryStrategy.add(new Integer(5 * 1000));
    retryStrategy.add(new Integer(5 * 1000));
    bundle.putIntegerArrayList("retrystrategy", retryStrategy);
    final long startTime = System.currentTimeMillis();
    return YYServiceCore.getInstance().rpcCall(uploadParams, bundle, null, new ResponseCallbacks.ResponseListener<UploadRequest.UploadResponse>()
    {
      @Override
      public void onFail(int requestId, String url, int errByManager, int errByService, Exception exception)
      {
        long endTime = System.currentTimeMillis() - startTime;
        StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
        statsRecord.elapsedMs = endTime;
        statsRecord.funcName = "smsLogin";
        statsRecord.result = 2;
        logger.log(tag, "login by sms for service fail,phoNo=" + phoNo + ",reqId=" + requestId + ",svcSdkCode:" + errByManager + ",svcSrvCode: " + errByService + ",svcEx:" + exception.getMessage());
        if (errByManager != 1)
        {
          statsRecord.errType = 1;
          statsRecord.errCode = errByManager;
          statsRecord.errDesc = SdkErrors.getDescription(errByManager);
          smsLoginListener.onFail(requestId, 0, errByManager, SdkErrors.getDescription(errByManager));
        }
        else
        {
          statsRecord.errType = 2;
          statsRecord.errCode = errByService;
          statsRecord.errDesc = ServiceErrors.getDescription(errByService);
          smsLoginListener.onFail(requestId, 1, errByService, ServiceErrors.getDescription(errByService));
        }
        statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
        statsRecord.url = url;
        StatsReporter.getInstance().dispatch(statsRecord);
        StatsReporter.getInstance().report(statsRecord);
      }

      @Override
      public void onSuccess(int requestId, String url, UploadRequest.UploadResponse uploadResponse)
      {
        try
        {
          long endTime = System.currentTimeMillis() - startTime;
          StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
          statsRecord.elapsedMs = endTime;
          statsRecord.funcName = "smsLogin";
          // A payload that does not parse goes to the catch below without a StatsRecord.
          LoginBySmsResponse loginBySmsResponse = LoginBySmsResponse.newBuilder().mergeFrom(uploadResponse.payload).build();
          logger.log(tag, "login by sms call success,phoNo=" + phoNo + ",reqId=" + requestId + ",authSrvCode:" + loginBySmsResponse.getErrcode() + ", authSrvDesc:" + loginBySmsResponse.getDescription());
          if (loginBySmsResponse.getErrcode() == Errcode.SUCCESS)
          {
            statsRecord.errCode = 0;
            statsRecord.errType = 0;
            statsRecord.result = 0;
            LoginResult loginResult = new LoginResult();
            loginResult.uid = loginBySmsResponse.getUserInfo().getUid();
            loginResult.credit = loginBySmsResponse.getUserInfo().getCredit();
            loginResult.passport = loginBySmsResponse.getUserInfo().getPassport();
            loginResult.serverTime = loginBySmsResponse.getServerTime();
            // Only the value 1 marks a new user; any other value gives false.
            loginResult.isNewUser = loginBySmsResponse.getNewUser() == 1;
            loginResult.extInfo = loginBySmsResponse.getExtInfo();
            // Same credit storage as in loginByCredit, so a later loginByCredit can use the SMS
            // login's credit.
            AuthPrefs.saveCredit(loginResult.uid, loginResult.credit, loginResult.serverTime * 1000L);
            smsLoginListener.onSuccess(requestId, loginResult);
          }
          else if (loginBySmsResponse.getErrcode() == Errcode.NEXT_VER)
          {
            statsRecord.errCode = 0;
            statsRecord.errType = 0;
            statsRecord.result = 0;
            PendingVerification pendingVerification = new PendingVerification();
            pendingVerification.verifyData = loginBySmsResponse.getVerifyData();
            // Assigned even when the reply holds no token; the protobuf getter then returns an
            // empty string, which replaces the previous token.
            sessionToken = loginBySmsResponse.getSessionToken();
            smsLoginListener.onNext(requestId, loginBySmsResponse.getErrcode().getNumber(), loginBySmsResponse.getDescription(), pendingVerification);
          }
          else if (loginBySmsResponse.getErrcode() == Errcode.VCODE_ERR)
          {
            statsRecord.errType = 5;
            statsRecord.errCode = loginBySmsResponse.getErrcode().getNumber();
            statsRecord.result = 2;
            PendingVerification pendingVerification = new PendingVerification();
            pendingVerification.verifyData = loginBySmsResponse.getVerifyData();
            sessionToken = loginBySmsResponse.getSessionToken();
            smsLoginListener.onNext(requestId, loginBySmsResponse.getErrcode().getNumber(), loginBySmsResponse.getDescription(), pendingVerification);
          }
          else
          {
            statsRecord.errType = 5;
            statsRecord.errCode = loginBySmsResponse.getErrcode().getNumber();
            statsRecord.result = 2;
            statsRecord.errDesc = loginBySmsResponse.getDescription();
            // Any other code, including codes added to Errcode later, ends here as category 4.
            smsLoginListener.onFail(requestId, 4, loginBySmsResponse.getErrcode().getNumber(), loginBySmsResponse.getDescription());
          }

          statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
          statsRecord.url = url;
          StatsReporter.getInstance().dispatch(statsRecord);
          StatsReporter.getInstance().report(statsRecord);
        }
        catch (InvalidProtocolBufferException invalidProtocolBufferException)
        {
          logger.log(tag, "login by sms call fail,phoNo=" + phoNo + ",reqId=" + requestId + ",exceptionDesc:" + invalidProtocolBufferException.getMessage());
          smsLoginListener.onFail(requestId, 3, 0, invalidProtocolBufferException.getMessage());
        }

      }
    });
  }



  @Override
  public int sendSmsCode(final String phoNo, final String nationCode, final String backHeadXml, String codeNonce, final SendSmsListener smsSendSmsListener)
  {
    SendSmsRequest smsSendSmsRequest = SendSmsRequest.newBuilder().setPhoneNumber(phoNo).setNationCode((nationCode == null || nationCode.isEmpty()) ? "0" : nationCode).setDeviceInfo(AuthPrefs.getDeviceInfo()).setBackHeadXml((backHeadXml == null || backHeadXml.length() == 0) ? "6" : backHeadXml).setCodeNonce(codeNonce == null ? "" : codeNonce).setSessionToken(sessionToken == null ? "" : sessionToken).build();
    UploadRequest.UploadParams uploadParams = new UploadRequest.UploadParams("UdbApp.LoginServer.LoginObj","LoginSendSms", smsSendSmsRequest.toByteArray());
    Bundle bundle = new Bundle();
    bundle.putBoolean("neverbind", true);
    ArrayList<Integer> retryStrategy = new ArrayList<Integer>();
    // Three entries of 10000 ms, 30000 ms in all, unlike the five of 5000 ms used by the login
    // calls.
    retryStrategy.add(new Integer(10 * 1000));
    retryStrategy.add(new Integer(10 * 1000));
    retryStrategy.add(new Integer(10 * 1000));
    bundle.putIntegerArrayList("retrystrategy", retryStrategy);
    final long startTime = System.currentTimeMillis();
    return YYServiceCore.getInstance().rpcCall(uploadParams, bundle, null, new ResponseCallbacks.ResponseListener<UploadRequest.UploadResponse>()
    {
      @Override
      public void onFail(int requestId, String url, int errByManager, int errByService, Exception exception)
      {
        long endTime = System.currentTimeMillis() - startTime;
        StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
        statsRecord.elapsedMs = endTime;
        statsRecord.funcName = "SendSmsReq";
        statsRecord.result = 2;
        logger.log(tag, "get sms for service fail,phoNo=" + phoNo + ",reqId=" + requestId + ",svcSdkCode:" + errByManager + ",svcSrvCode: " + errByService + ",svcEx:" + exception.getMessage());
        if (errByManager != 1)
        {
          statsRecord.errType = 1;
          statsRecord.errCode = errByManager;
          statsRecord.errDesc = SdkErrors.getDescription(errByManager);
          smsSendSmsListener.onFail(requestId, 0, errByManager, SdkErrors.getDescription(errByManager));
        }
        else
        {
          statsRecord.errType = 2;
          statsRecord.errCode = errByService;
          statsRecord.errDesc = ServiceErrors.getDescription(errByService);
          smsSendSmsListener.onFail(requestId, 1, errByService, ServiceErrors.getDescription(errByService));
        }
        statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
        statsRecord.url = url;
        StatsReporter.getInstance().dispatch(statsRecord);
        StatsReporter.getInstance().report(statsRecord);
      }

      @Override
      public void onSuccess(int requestId, String url, UploadRequest.UploadResponse uploadResponse)
      {
        try
        {
          long endTime = System.currentTimeMillis() - startTime;
          StatsReporter.StatsRecord statsRecord = new StatsReporter.StatsRecord();
          statsRecord.elapsedMs = endTime;
          statsRecord.funcName = "SendSmsReq";
          SendSmsResponse smsSendSmsResponse = SendSmsResponse.newBuilder().mergeFrom(uploadResponse.payload).build();
          logger.log(tag, "get sms call success,phoNo=" + phoNo + ",reqId=" + requestId + ",authSrvCode:" + smsSendSmsResponse.getErrcode() + ", authSrvDesc:" + smsSendSmsResponse.getDescription());
          // Success carries no data; the caller only learns the request id.
          if (smsSendSmsResponse.getErrcode() == Errcode.SUCCESS)
          {
            statsRecord.errCode = 0;
            statsRecord.errType = 0;
            statsRecord.result = 0;
            smsSendSmsListener.onSuccess(requestId);
          }
          else if (smsSendSmsResponse.getErrcode() == Errcode.NEXT_VER)
          {
            statsRecord.errCode = 0;
            statsRecord.errType = 0;
            statsRecord.result = 0;
            PendingVerification pendingVerification = new PendingVerification();
            pendingVerification.verifyData = smsSendSmsResponse.getVerifyData();
            sessionToken = smsSendSmsResponse.getSessionToken();
            smsSendSmsListener.onNext(requestId, smsSendSmsResponse.getErrcode().getNumber(), smsSendSmsResponse.getDescription(), pendingVerification);
          }
          else if (smsSendSmsResponse.getErrcode() == Errcode.VCODE_ERR)
          {
            statsRecord.errType = 5;
            statsRecord.errCode = smsSendSmsResponse.getErrcode().getNumber();
            statsRecord.result = 2;
            PendingVerification pendingVerification = new PendingVerification();
            pendingVerification.verifyData = smsSendSmsResponse.getVerifyData();
            sessionToken = smsSendSmsResponse.getSessionToken();
            smsSendSmsListener.onNext(requestId, smsSendSmsResponse.getErrcode().getNumber(), smsSendSmsResponse.getDescription(), pendingVerification);
          }
          else
          {
            statsRecord.errType = 5;
            statsRecord.errCode = smsSendSmsResponse.getErrcode().getNumber();
            statsRecord.result = 2;
            statsRecord.errDesc = smsSendSmsResponse.getDescription();
            smsSendSmsListener.onFail(requestId, 4, smsSendSmsResponse.getErrcode().getNumber(), smsSendSmsResponse.getDescription());
          }

          statsRecord.netOptimizeSwitch = YYServiceCore.getInstance().getNetOptimizeSwitch();
          statsRecord.url = url;
          StatsReporter.getInstance().dispatch(statsRecord);
          StatsReporter.getInstance().report(statsRecord);
        }
        catch (InvalidProtocolBufferException invalidProtocolBufferException)
        {
          logger.log(tag, "get sms call fail,phoNo=" + phoNo + ",reqId=" + requestId + ",exceptionDesc:" + invalidProtocolBufferException.getMessage());
          smsSendSmsListener.onFail(requestId, 3, 0, invalidProtocolBufferException.getMessage());
        }

      }
    });
  }
  @Override
  public void addListener(AuthEvents.Listener eventListener) {
    StatsReporter.getInstance().addListener(eventListener);
  }

  @Override
  public byte[] getSecret(String otp) {
    return AuthPrefs.getSecret(otp);
  }




  /**
   * Writes log lines to the LogListener given to getInstance, or to Log.i at info level when there
   * is none.
   */
  protected static class AuthLogger {
    /**
     * Static, so every constructor call replaces it for all callers; only getInstance constructs
     * an AuthLogger in the code shown.
     */
    private static LogListener listener;

    AuthLogger(LogListener listener) {
      this.listener=listener;
    }
    /**
     * Static and synchronized, so log lines from callbacks on different threads reach the listener
     * one at a time, locked on the class.
     */
    public static synchronized void log(String tag, String logData) {
      if (listener != null) {
        listener.onLog(tag, logData);
      } else {
        Log.i(tag, logData);
      }
    }
  }
}
