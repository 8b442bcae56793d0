/*
 * Feeds encoded protobuf replies straight into the login SDK's callback classes and checks what
 * reaches their listeners and StatsReporter. Listener calls are logged as short strings in heard;
 * stats collects every StatsRecord reported. Each test fixes the exact strings, codes and record
 * fields that a success, a failing code, a transport failure or an unparseable reply produce.
 */
package com.yy.platform.loginlite

import com.yy.platform.baseservice.requests.UploadRequest
import com.yy.platform.loginlite.proto.BindMobileResponse
import com.yy.platform.loginlite.proto.ClientRegisterErr
import com.yy.platform.loginlite.proto.Errcode
import com.yy.platform.loginlite.proto.ModifyPwdResponse
import com.yy.platform.loginlite.proto.PasswordLoginResponse
import com.yy.platform.loginlite.proto.QrScanResponse
import com.yy.platform.loginlite.proto.RegisterBySmsResponse
import com.yy.platform.loginlite.proto.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The login SDK's other replies (password, register, bind, modify password, QR), decoded as the SDK gets them. */
@RunWith(RobolectricTestRunner::class)
class ReplyCallbacksTest {
    /**
     * Receives every record StatsReporter reports while this instance's listener is attached.
     */
    private val stats = mutableListOf<StatsReporter.StatsRecord>()
    private val heard = mutableListOf<String>()

    init {
        // Attaches in the constructor, so each test instance adds its own listener to the shared
        // singleton.
        StatsReporter.getInstance().addListener { stats.add(it) }
    }

    /**
     * Wraps raw bytes as the upload response the callbacks decode.
     */
    private fun reply(payload: ByteArray) = UploadRequest.UploadResponse().apply { this.payload = payload }

    /**
     * Records only srcType and code, the two values the assertions compare.
     */
    private fun fail(reqId: Int, srcType: Int, code: Int, desc: String) {
        heard.add("fail $srcType $code")
    }

    @Test
    fun passwordLoginKeepsTheCreditAndCountsAWrongCodeAsAServerError() {
        val callback = PasswordLoginCallback()
        callback.listener = object : PasswordLoginListener {
            override fun onSuccess(reqId: Int, result: LoginResult) = heard.add("ok ${result.uid}").let { }
            override fun onNext(reqId: Int, code: Int, desc: String, verification: PendingVerification) = heard.add("next $code").let { }
            override fun onFail(reqId: Int, srcType: Int, code: Int, desc: String) = fail(reqId, srcType, code, desc)
        }
        val user = UserInfo.newBuilder().setUid(42).setCredit("c42").build()
        // A SUCCESS reply reaches onSuccess and stores the user's credit, which AuthPrefs gives
        // back by uid.
        callback.onSuccess(1, "", reply(PasswordLoginResponse.newBuilder().setErrcode(Errcode.SUCCESS).setUserInfo(user).build().toByteArray()))
        // A VCODE_ERR reply goes to onNext with a pending verification, not to onFail.
        callback.onSuccess(2, "", reply(PasswordLoginResponse.newBuilder().setErrcode(Errcode.VCODE_ERR).build().toByteArray()))
        assertEquals(listOf("ok 42", "next 2"), heard)
        assertEquals("c42", AuthPrefs.getCredit(42))
        // The last record is the VCODE_ERR reply, reported with errType 5, which the test name
        // calls a server error.
        assertEquals(5, stats.last().errType)
        assertEquals(Errcode.VCODE_ERR_VALUE, stats.last().errCode)
    }

    @Test
    fun registerAndBindMobileRepliesAndTheirFailuresAreCountedUnderTheirOwnNames() {
        val register = SmsRegisterCallback()
        register.listener = object : SmsRegisterListener {
            override fun onSuccess(reqId: Int, result: LoginResult) = heard.add("registered ${result.uid}").let { }
            override fun onFail(reqId: Int, srcType: Int, code: Int, desc: String) = fail(reqId, srcType, code, desc)
        }
        // A CSUCCESS register reply yields a login result with uid 7.
        register.onSuccess(1, "", reply(RegisterBySmsResponse.newBuilder().setErrcode(ClientRegisterErr.CSUCCESS)
            .setUserInfo(UserInfo.newBuilder().setUid(7)).build().toByteArray()))
        val bind = BindMobileCallback()
        bind.listener = object : BindMobileListener {
            override fun onSuccess(reqId: Int) = heard.add("bound").let { }
            override fun onFail(reqId: Int, srcType: Int, code: Int, desc: String) = fail(reqId, srcType, code, desc)
        }
        // A CFAIL bind reply reaches onFail with srcType 5 and code 1.
        bind.onSuccess(2, "", reply(BindMobileResponse.newBuilder().setErrcode(ClientRegisterErr.CFAIL).build().toByteArray()))
        // A transport failure passes its two codes on as srcType 1 and code 500.
        bind.onFail(3, "", 1, 500, Exception("server error"))
        assertEquals(listOf("registered 7", "fail 5 1", "fail 1 500"), heard)
        // Bind records are reported under their own funcName.
        assertEquals("BindMobile", stats.last().funcName)
    }

    @Test
    fun qrScanAndModifyPasswordPassTheServerAnswerOnAndAMalformedReplyFails() {
        val scan = QrScanCallback()
        scan.listener = object : QrScanListener {
            override fun onSuccess(reqId: Int, data: String) = heard.add("scanned $data").let { }
            override fun onFail(reqId: Int, srcType: Int, code: Int, desc: String) = fail(reqId, srcType, code, desc)
        }
        // QR's onSuccess takes no string argument, unlike the others; the data field is passed on.
        scan.onSuccess(1, reply(QrScanResponse.newBuilder().setErrcode(Errcode.SUCCESS).setData("qr").build().toByteArray()))
        // Bytes that are not a valid protobuf make the callback fail with srcType 3 and code 0,
        // without throwing.
        scan.onSuccess(2, reply(byteArrayOf(-1, -1, -1)))
        val modify = SmsModifyPwdCallback()
        modify.listener = object : SmsModifyPwdListener {
            override fun onResult(reqId: Int, resultCode: Int, desc: String) = heard.add("modified $resultCode").let { }
            override fun onFail(reqId: Int, srcType: Int, code: Int, desc: String) = fail(reqId, srcType, code, desc)
        }
        // The server's result code 3 is passed through onResult unchanged.
        modify.onSuccess(3, "", reply(ModifyPwdResponse.newBuilder().setResultCode(3).build().toByteArray()))
        assertEquals(listOf("scanned qr", "fail 3 0", "modified 3"), heard)
    }
}
