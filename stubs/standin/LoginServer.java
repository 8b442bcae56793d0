// Stand-in for the login servers behind the long connection: SMS codes (written to the log, where
// the person trying the app reads them), SMS login, credit login and third-party login.
package standin;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.platform.loginlite.proto.Errcode;
import com.yy.platform.loginlite.proto.LoginByCreditRequest;
import com.yy.platform.loginlite.proto.LoginByCreditResponse;
import com.yy.platform.loginlite.proto.LoginBySmsRequest;
import com.yy.platform.loginlite.proto.LoginBySmsResponse;
import com.yy.platform.loginlite.proto.SendSmsRequest;
import com.yy.platform.loginlite.proto.SendSmsResponse;
import com.yy.platform.loginlite.proto.ThirdLoginRequest;
import com.yy.platform.loginlite.proto.ThirdLoginResponse;
import com.yy.platform.loginlite.proto.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class LoginServer {
    private final Accounts accounts;

    public LoginServer(ServiceServer server, Accounts accounts) {
        this.accounts = accounts;
        server.register("UdbApp.LoginServer.LoginObj", this::login);
        server.register("UdbApp.ThirdloginServer.ThirdloginObj", this::thirdLogin);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private ServiceServer.Reply login(ServiceServer.Session from, String func, byte[] payload, Map<String, String> headers) {
        try {
            if (func.equals("LoginSendSms")) {
                SendSmsRequest request = SendSmsRequest.parseFrom(payload);
                if (!request.getPhoneNumber().matches("\\d{5,15}")) {
                    return ServiceServer.Reply.ok(SendSmsResponse.newBuilder().setErrcode(Errcode.FAIL)
                            .setDescription("bad phone number").build().toByteArray());
                }
                String length = request.getBackHeadXml();
                String code = accounts.issueCode(request.getPhoneNumber(), length.matches("\\d") ? Integer.parseInt(length) : 6);
                ServiceServer.log("SMS code for +" + request.getNationCode() + " " + request.getPhoneNumber() + ": " + code);
                return ServiceServer.Reply.ok(SendSmsResponse.newBuilder().setErrcode(Errcode.SUCCESS).setDescription("sent").build().toByteArray());
            } else if (func.equals("LoginBySms")) {
                LoginBySmsRequest request = LoginBySmsRequest.parseFrom(payload);
                if (!accounts.useCode(request.getPhoneNumber(), request.getSmsCode())) {
                    return ServiceServer.Reply.ok(LoginBySmsResponse.newBuilder().setErrcode(Errcode.VCODE_ERR)
                            .setDescription("wrong verification code").build().toByteArray());
                }
                long uid = accounts.user(request.getPhoneNumber());
                return ServiceServer.Reply.ok(LoginBySmsResponse.newBuilder().setErrcode(Errcode.SUCCESS).setDescription("ok")
                        .setUserInfo(user(Math.abs(uid), request.getPhoneNumber())).setServerTime(now())
                        .setNewUser(uid < 0 ? 1 : 0).build().toByteArray());
            } else if (func.equals("LoginByCredit")) {
                LoginByCreditRequest request = LoginByCreditRequest.parseFrom(payload);
                long uid = Long.parseLong(request.getUid());
                if (!accounts.checkCredit(uid, request.getCredit())) {
                    return ServiceServer.Reply.ok(LoginByCreditResponse.newBuilder().setErrcode(Errcode.FAIL)
                            .setDescription("credit not valid").build().toByteArray());
                }
                return ServiceServer.Reply.ok(LoginByCreditResponse.newBuilder().setErrcode(Errcode.SUCCESS).setDescription("ok")
                        .setUserInfo(user(uid, "")).setServerTime(now()).build().toByteArray());
            }
        } catch (InvalidProtocolBufferException | NumberFormatException e) {
            return new ServiceServer.Reply(400, new byte[0], e.getMessage());
        }
        return new ServiceServer.Reply(404, new byte[0], "no function " + func);
    }

    private UserInfo user(long uid, String passport) {
        return UserInfo.newBuilder().setUid(uid).setCredit(accounts.newCredit(uid)).setPassport(passport).build();
    }

    private ServiceServer.Reply thirdLogin(ServiceServer.Session from, String func, byte[] payload, Map<String, String> headers) {
        try {
            ThirdLoginRequest request = ThirdLoginRequest.parseFrom(payload);
            if (request.getToken().isEmpty()) {
                return ServiceServer.Reply.ok(ThirdLoginResponse.newBuilder().setCode("1").setDescription("no token").build().toByteArray());
            }
            long uid = accounts.user(request.getChannel() + ":" + request.getToken());
            JSONObject data = new JSONObject().put("uid", String.valueOf(Math.abs(uid))).put("newUser", uid < 0)
                    .put("loginToken", accounts.newCredit(Math.abs(uid))).put("channel", request.getChannel())
                    .put("serverTime", now()).put("thirdUser", request.getToken());
            return ServiceServer.Reply.ok(ThirdLoginResponse.newBuilder().setCode("0").setData(data.toString())
                    .setDescription("ok").build().toByteArray());
        } catch (InvalidProtocolBufferException | JSONException e) {
            return new ServiceServer.Reply(400, new byte[0], e.getMessage());
        }
    }
}
