/*
 * Hosts a room screen: it reads a room id from the intent extras or the raw route URI, joins the
 * room through RoomFoundationViewModel and reacts to that view model's LiveData events. Join
 * results drive a loading alert, a password dialog or a failure toast. When room info arrives, its
 * mic mode is passed to TemplateSelector, and this activity, as ITemplateContainer, keeps one
 * current template shown as the only fragment in template_container. onCreate registers the
 * observers before it calls joinRoom, and kick and close events make the activity finish.
 */
package com.yy.yinfu.room

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.support.v7.app.AlertDialog
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.gyf.barlibrary.ImmersionBar
import com.yy.yinfu.arch.viewmodel.BaseVMActivity
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.IRoomCallback
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.api.foundation.RoomError
import com.yy.yinfu.room.biz.IActivityCallback
import com.yy.yinfu.room.template.BundleTemplateConfig
import com.yy.yinfu.room.template.ITemplate
import com.yy.yinfu.room.template.ITemplateContainer
import com.yy.yinfu.room.template.TemplateSelector
import com.yy.yinfu.room.test.nano.HelloRequest
import com.yy.yinfu.room.test.nano.HelloResponse
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import com.yy.yinfu.svc.api.MessageSvcRsp
import com.yy.yinfu.svc.api.TransmitException
import com.yy.yinfu.uilib.dialog.type.SweetProgressAlert
import io.reactivex.functions.Consumer
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtil

/**
 * 房间Activity
 */
@Route(path = "/Room/RoomActivity")
class RoomActivity : BaseVMActivity<RoomFoundationViewModel>(), ITemplateContainer {
    /**
     * Created on first use; both the extras bundle and the later mic-mode string are handed to the
     * same selector.
     */
    private val templateSelector: TemplateSelector by lazy { TemplateSelector() }

    /**
     * The template last installed by applyTemplateInternal; it stays null until the first one is
     * applied, and applyTo compares against it.
     */
    var currentTemplate: ITemplate? = null
    /**
     * Zero means no valid room id; onCreate finishes the activity instead of joining when it stays
     * zero.
     */
    private var roomId = 0L
    /**
     * Created once by showLoading and reused for every later loading phase.
     */
    private var alert: SweetProgressAlert? = null

    override fun obtainViewModel(): RoomFoundationViewModel {
        return obtainViewModel(RoomFoundationViewModel::class.java)
    }

    companion object {
        private const val TEMPLATE = "TEMPLATE"
    }

    @SuppressLint("AutowiredUsage")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //setup input mode
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // The layout must be set before templates are installed, because applyTemplateInternal
        // places fragments into template_container from this layout.
        setContentView(R.layout.activity_room)
        val extras = intent.extras
        if (extras == null) {
            showFailMessageAndFinish("join room fail cause illegal argument")
        } else {
            roomId = extras.getLong("roomId")
            val roomUri = extras.getString(ARouter.RAW_URI)
            // getLong yields 0 when "roomId" is absent, so 0 means "not given" and the id is then
            // read from the query of the extra URI string. For example, "?roomId=123" gives 123,
            // and a missing or non-numeric parameter leaves 0.
            if (roomId == 0L && !roomUri.isNullOrEmpty()) {
                val uri = Uri.parse(roomUri)
                roomId = uri.getQueryParameter("roomId")?.toLongOrNull() ?: 0L
            }
            if (roomId == 0L) {
                showFailMessageAndFinish("join room fail cause illegal argument")
                return
            }
            // The initial template choice comes from the extras, before any room info exists.
            templateSelector.loadTemplate(BundleTemplateConfig(extras), this)
            initObserver()
            // The loading alert stays up until a join result calls hideLoading.
            showLoading()
            viewModel.joinRoom(roomId)
        }
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.color_333333)
                .fitsSystemWindows(true).init()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause so the screen is kept on only while the room is in the foreground.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onStop() {
        super.onStop()
        // Pending toasts are dropped once the room is no longer visible.
        ToastUtil.cancel()
    }

    override fun applyTo(template: ITemplate) {
        if (currentTemplate == null) {//没有任何模板被应用
            applyTemplateInternal(template)
        } else {//已经有模板被应用
            if (currentTemplate!!.templateType() == template.templateType()) {//判断是否为同类模板
                // Same type: the existing template is reused and only told to reload, with no
                // fragment transaction.
                currentTemplate!!.onTemplateReLoad()
            } else {//不同类模板，执行热切换。
                // The old template is unloaded before the new one's onTemplateLoad runs.
                currentTemplate!!.onUnLoadTemplate()
                applyTemplateInternal(template)
            }
        }

        // A template applied after room info already arrived would otherwise never get
        // onTemplateInfoReady, so it is sent here by hand.
        if (viewModel.isRoomInfoReady) {
            //房间信息已就绪时，手动通知当前模板一次。
            currentTemplate?.onTemplateInfoReady()
        }
    }

    private fun applyTemplateInternal(template: ITemplate) {
        // onTemplateLoad runs before the fragment is attached and before the template becomes
        // current.
        template.onTemplateLoad()
        currentTemplate = template
        // The TEMPLATE tag is what onBackPressed uses to find this fragment;
        // commitAllowingStateLoss lets the swap go ahead even after the state has been saved.
        supportFragmentManager.beginTransaction()
                .replace(R.id.template_container, template.getRoot(), TEMPLATE)
                .commitAllowingStateLoss()
    }

    private fun initObserver() {
        viewModel.joinRoomEvent.observe(this,
                object : Observer<Int?> {
                    override fun onChanged(integer: Int?) {
                        onJoinResult(integer)
                    }

                    private fun onJoinResult(integer: Int?) {
                        // A null result counts as -1, so it ends in the failure branch; for
                        // example, null leads to onJoinRoomFail(-1).
                        val res = integer ?: -1
                        when (res) {
                            0 -> {
                                onJoinRoomSuccess()
                            }

                            -2 -> {
                                onJoinRoomNeedPassword()
                            }

                            else -> {
                                onJoinRoomFail(res)
                            }
                        }
                    }
                })
        //监听房间被移除房间事件
        viewModel.roomMemberKicked.observe(this, object : Observer<String?> {
            override fun onChanged(t: String?) {
                onMemberKicked(t)
            }

            private fun onMemberKicked(reason: String?) {
                // Nothing happens when room info or the room service is missing.
                val roomId = viewModel.kRoomInfo?.roomId
                if (roomId != null) {
                    val roomService = ServiceManager.getService(IRoomApiService::class.java)
                    if (roomService != null) {
                        roomService.leave(roomId, object : IRoomCallback.Action<Long> {
                            // The activity finishes only after the leave succeeds; if the leave
                            // fails, it shows a toast and stays open.
                            override fun onSuccess(result: Long) {
                                KLog.info("RoomActivity", "roomClose leave room success roomId = $roomId")
                                ToastUtil.show("被移出房间")
                                finish()
                            }

                            override fun onError(code: Int, msg: String) {
                                ToastUtil.show("离开房间失败")
                            }
                        })
                    }
                }

            }
        })
        //监听房间权限被撤销
        viewModel.roomRoleRemoved.observe(this, RoomAdminRevokedObserver)

        //监听房间被关闭事件
        viewModel.roomClose.observe(this, object : Observer<Boolean?> {
            override fun onChanged(t: Boolean?) {
                onRoomClosed(t)
            }

            private fun onRoomClosed(t: Boolean?) {
                // The room is left in every case. The dissolved-room toast is shown only for an
                // explicit false; true or null finishes without a message.
                viewModel.leaveRoom()
                if (t != null && t == false) {
                    ToastUtil.show("该歌房已被房主解散，去其他歌房看看~")
                }
                finish()
            }
        })
        //获取房间的信息
        viewModel.roomInfoEvent.observe(this, object : Observer<KRoomInfo?> {
            override fun onChanged(t: KRoomInfo?) {
                onRoomInfoEvent(t)
            }

            private fun onRoomInfoEvent(roomInfo: KRoomInfo?) {
                // A null info event is ignored, so the template is kept.
                if (roomInfo != null) {
                    onFetchRoomInfoComplete(roomInfo)
                }
            }
        })

    }


    private fun showLoading() {
        if (alert == null) {
            alert = SweetProgressAlert()
            val loading = resources.getString(R.string.join_room_loading)
            alert!!.setMessage(loading)
        }
        // The alert's own toString value serves as its fragment tag.
        alert!!.show(supportFragmentManager, alert.toString())
    }

    private fun hideLoading() {
        alert?.dismiss()
    }

    private fun showAlertMessage(message: String) {
        ToastUtil.show(message)
        finish()
    }

    private fun showFailMessageAndFinish(message: String) {
        ToastUtil.show(message)
        finish()
    }

    override fun onBackPressed() {
        // Back presses are only passed to the template fragment. The activity never finishes here
        // on its own, so if the fragment is not an IActivityCallback, the press does nothing.
        val activityCallback = supportFragmentManager.findFragmentByTag(TEMPLATE)
        if (activityCallback is IActivityCallback) {
            activityCallback.onBackPressed()
        }
    }

    //房间登入成功
    private fun onJoinRoomSuccess() {
        // Base room info is requested only after a successful join; its result comes back through
        // roomInfoEvent.
        viewModel.queryBaseInfo()
        hideLoading()
    }

    /**
     * 登入房间失败
     */
    private fun onJoinRoomFail(errorCode: Int) {
        val prefix = resources.getString(R.string.join_room_fail)
        hideLoading()
        // The message joins the prefix, the error text and the code; for example, code 5 gives
        // "prefix-<text>[5]".
        showAlertMessage(prefix + "-" + RoomError.getErrorMessage(errorCode) + "[" + errorCode + "]")
    }

    /**
     * 获取房间信息成功
     */
    private fun onFetchRoomInfoComplete(roomInfo: KRoomInfo) {
        // The mic mode becomes the template key, so a change of mode can swap templates through
        // applyTo.
        templateSelector.loadTemplate(roomInfo.micMode.toString(), this)
    }

    /** Asks for the room's password and joins with it; cancelling leaves the room screen. */
    private fun onJoinRoomNeedPassword() {
        hideLoading()
        val view = layoutInflater.inflate(R.layout.dialog_room_password, null)
        // Cancelling the dialog finishes the activity, while OK keeps it open.
        val dialog = AlertDialog.Builder(this).setView(view).setOnCancelListener { finish() }.show()
        view.findViewById<View>(R.id.room_password_ok).setOnClickListener {
            dialog.dismiss()
            showLoading()
            // The retry goes through joinRoomEvent again, so a second -2 result shows this dialog
            // once more.
            viewModel.joinRoom(roomId, view.findViewById<EditText>(R.id.room_password).text.toString())
        }
    }

    @SuppressLint("CheckResult")
    fun onSendBufferClick(view: View) {
        val helloReq = HelloRequest.Hello()
        helloReq.msg = "fdfsd"
        helloReq.uid = 10086L
        helloReq.ssid = 10000
        val msg = MessageSvcReq<HelloResponse.HelloRsp>("yf",
                "hello",
                helloReq,
                HelloResponse.HelloRsp::class.java)
        val svc = ServiceManager.getService(ITransmitService::class.java)
        // A successful response is logged by HelloResponseObserver, and any error is shown by
        // TransmitErrorObserver.
        svc?.sendRequest(msg)!!.subscribe(HelloResponseObserver, TransmitErrorObserver)
    }


    private object HelloResponseObserver : Consumer<MessageSvcRsp<HelloResponse.HelloRsp>> {
        override fun accept(response: MessageSvcRsp<HelloResponse.HelloRsp>) {
            logHelloResponse(response)
        }

        private fun logHelloResponse(response: MessageSvcRsp<HelloResponse.HelloRsp>) {
            KLog.info("testtest", "onMessage result = ${response.parsedBody.result}, reason = ${response.parsedBody.reason}, msg = ${response.parsedBody.msg}")
        }
    }

    private object TransmitErrorObserver : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            logTransmitError(t)
        }

        private fun logTransmitError(error: Throwable) {
            error as TransmitException
            // A null message shows up as the text "null", because toString is called on a nullable
            // value.
            ToastUtil.show(error.message.toString())
        }
    }

    private object RoomAdminRevokedObserver : Observer<String?> {
        override fun onChanged(t: String?) {
            showAdminRevokedMessage(t)
        }

        private fun showAdminRevokedMessage(role: String?) {
            // The same fixed text is shown whatever role string the event carries.
            ToastUtil.show("您已被房主取消房管权限")
        }
    }
}
