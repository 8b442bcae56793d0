/*
 * Declares the login calls. Each answers through its own listener, whose callbacks carry the same
 * reqId that the call returned, and the interface also registers statistics listeners and asks for
 * the secret.
 */
package com.yy.platform.loginlite;

/**
 * The login SDK's calls. Each call returns the request id, or -1 when the request was not sent.
 */
public interface AuthApi {
    /**
     * On success, the callback receives a LoginResult whose credit can log this uid in again.
     */
    int loginByCredit(long uid, CreditLoginCallback creditLoginCallback);

    int thirdLogin(String channel, String token, int appType, String oid, String otherInfo, String icon, ThirdLoginListener thirdLoginListener);

    int loginBySms(String phoNo, String smsCode, String smsCodeNonce, SmsLoginListener smsLoginListener);

    int sendSmsCode(String phoNo, String nationCode, String backHeadXml, String codeNonce, SendSmsListener smsSendSmsListener);

    void addListener(AuthEvents.Listener eventListener);

    byte[] getSecret(String otp);
}
