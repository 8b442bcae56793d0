/*
 * Runs the sing-together invitation flow over the transmit service. An inviter sends a type 1
 * "InviteUserReqSrvReq" to "svc_yf_follow", and the invitee answers with a type 2 request. Both
 * sides react to "onInviteNotify" unicasts once registerSingingService has run. Server replies and
 * notifications lead to dialogs, toasts or room navigation, all shown on the activity that
 * GlobalActivityManager returns. Every request subscription goes into one shared
 * CompositeDisposable, so clear() can drop any pending replies. When the inviter hears that the
 * invite was accepted, it enters the room first and then asks the server to bring the invitee in.
 */
package com.yy.yinfu.home.find.api

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v4.app.FragmentActivity
import com.yy.yinfu.arch.app.GlobalActivityManager
import com.yy.yinfu.common.api.share.IShareService
import com.yy.yinfu.common.api.share.ShareApp
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.IRoomNavigatorService
import com.yy.yinfu.room.api.IShareInfoService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.svc.api.ITransmitService
import com.yy.yinfu.svc.api.MessageSvcReq
import com.yy.yinfu.svc.api.SvcBroadcast
import com.yy.yinfu.svc.api.SvcUnicast
import com.yy.yinfu.uilib.dialog.type.SweetConfirmAlert
import com.yy.yinfu.uilib.dialog.type.SweetInviteAlert
import com.yy.yinfu.uilib.dialog.type.SweetShareAlert
import com.yy.yinfu.usercenter.api.IUserInfoService
import com.yy.yinfu.utils.EncodeUtils
import com.yy.yinfu.utils.StringUtils
import com.yy.yinfu.utils.ToastUtils
import io.reactivex.disposables.CompositeDisposable
import proto.nano.Singing
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.kotlin.ClassUtil

/**
 * 约唱逻辑处理
 */
@SuppressLint("StaticFieldLeak")
object SingingTogether {
    /**
     * All three request methods share this container. On a CompositeDisposable, clear() disposes
     * the current subscriptions but, unlike dispose(), still lets later requests add to it.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    fun clear() {
        // Once cleared, pending replies no longer produce toasts or dialogs. The unicast handler
        // registered by registerSingingService is not touched.
        compositeDisposable?.clear()
    }

    // 发起约唱邀请
    fun singing(uid: String?, nickname: String?) {
        // Type 1 marks a new invitation, as opposed to the type 2 reply built in singingResponse.
        // Both go to the same "InviteUserReqSrvReq" method.
        val inviteUserReq = Singing.InviteUserReqSrvReq()
        inviteUserReq.inviteid = StringUtils.safeParseLong(uid)
        inviteUserReq.type = 1
        // The type argument binds the reply to InviteUserReqSrvRsp, so parsedBody is read as that
        // message.
        val messageSvcReq = MessageSvcReq<Singing.InviteUserReqSrvRsp>("svc_yf_follow",
                "InviteUserReqSrvReq", inviteUserReq, Singing.InviteUserReqSrvRsp::class.java)
        ServiceManager.getService(ITransmitService::class.java)?.let { transmitService ->
            transmitService.sendRequest(messageSvcReq)?.let { transmitRspSingle ->
                transmitRspSingle.subscribe({ response ->
                    KLog.i(ClassUtil.tagOf(this@SingingTogether), "[zhangsan][发起约唱协议回包] response = ${response.parsedBody}")
                    // Status is read only when result is 0. Any other result shows the server's
                    // errmsg, and a status outside 0 to 2 is silently ignored.
                    when (response.parsedBody.result) {
                        0 -> {
                            when (response.parsedBody.status) {
                                0/* 对方不在线，用户可以选择分享邀请给QQ好友或微信好友 */ -> {
                                    showOfflineInviteShareDialog(GlobalActivityManager.getActivity())
                                }
                                1/* 对方在线，已经发送约唱请求 */ -> {
                                    ToastUtils.show("已成功向${nickname}发起约唱")
                                }
                                2/*你还没有创建房间，请先创建房间*/ -> {
                                    showCreateRoomDialog(GlobalActivityManager.getActivity())
                                }
                                else -> {
                                }
                            }
                        }
                        else -> {
                            ToastUtils.show(response.parsedBody.errmsg)
                        }
                    }
                }, { error ->
                    KLog.i(ClassUtil.tagOf(this@SingingTogether), "[zhangsan][发起约唱协议] error = $error")
                })
            }?.apply {
                // Here apply runs on the Disposable that subscribe returns, passed out of the
                // enclosing let, so the subscription is tracked for clear(). If the service or the
                // Single is null, nothing is sent or stored.
                compositeDisposable?.add(this)
            }
        }
    }

    /**
     * 被邀请人收到约唱邀请后的响应
     *
     * @param opt 接受邀请
     * 	0 拒绝
     * 	1 接受
     */
    fun singingResponse(uid: String?, opt: Int) {
        val inviteUserReq = Singing.InviteUserReqSrvReq()
        inviteUserReq.inviteid = StringUtils.safeParseLong(uid)
        inviteUserReq.type = 2
        // opt carries the choice made in showInviteDialog: 1 from the confirm button, 0 from
        // cancel.
        inviteUserReq.opt = opt

        val messageSvcReq = MessageSvcReq<Singing.InviteUserReqSrvRsp>("svc_yf_follow",
                "InviteUserReqSrvReq", inviteUserReq, Singing.InviteUserReqSrvRsp::class.java)
        ServiceManager.getService(ITransmitService::class.java)?.let { transmitService ->
            transmitService.sendRequest(messageSvcReq)?.let { transmitRspSingle ->
                transmitRspSingle.subscribe({ response ->
                    KLog.i(ClassUtil.tagOf(this@SingingTogether), "[zhangsan][响应约唱协议回包] response = ${response.parsedBody}")
                    when (response.parsedBody.result) {
                        0 -> {
                            //响应成功
                            ToastUtils.show("操作成功")
                        }

                        else -> ToastUtils.show(response.parsedBody.errmsg)
                    }
                }, { error ->
                    KLog.i(ClassUtil.tagOf(this@SingingTogether), "[zhangsan][响应约唱协议] error = $error")
                })?.apply {
                    // Unlike in singing, apply is chained straight onto subscribe here, with the
                    // same effect of tracking the subscription.
                    compositeDisposable?.add(this)
                }
            }
        }
    }

    // 注册单播消息
    fun registerSingingService() {
        ServiceManager.getService(ITransmitService::class.java)?.let { transmitService ->
            transmitService.registerServiceNotification("onInviteNotify", object : ITransmitService.IServiceNotificationHandler {
                override fun onHandleBroadcastMessage(rsp: SvcBroadcast): Boolean {
                    return super.onHandleBroadcastMessage(rsp)
                }

                override fun onHandleUnicastMessage(rsp: SvcUnicast): Boolean {
                    // 开始响应单播回包
                    if (rsp.cmd == "onInviteNotify") {
                        // parseFrom throws on bytes that are not a valid InviteNotify, and that
                        // exception would surface inside this handler.
                        val inviteNotify = Singing.InviteNotify.parseFrom(rsp.data)
                        when (inviteNotify.type) {
                            1/*向被邀请人发送，异步通知收到邀请请求*/ -> {
                                // 不在房间中时才弹出邀请
                                val roomID = ServiceManager.getService(IRoomApiService::class.java)?.currentRoomId ?: 0L
                                if (roomID == 0L) {
                                    showInviteDialog(GlobalActivityManager.getActivity(), inviteNotify)
                                }
                            }
                            2/*向邀请人发送，异步通知被邀请人的响应处理*/ -> {
                                ToastUtils.show("用户接受邀请")
                                // inviteUser is read as a map. A missing key becomes the text
                                // "null" through the string template and is passed on unchanged to
                                // safeParseLong.
                                val userID = "${inviteNotify.inviteUser["uid"]}"
                                val roomID = "${inviteNotify.inviteUser["roomid"]}"
                                // Here the receiver is the inviter. It enters the reported room
                                // and asks the server to notify the invitee.
                                notifySinging(userID, roomID)
                            }
                            3/*拒绝了邀请*/ -> {
                                KLog.i(ClassUtil.tagOf(this), "[zhangsan][约唱单播] 用户拒绝邀请")
                            }
                            4/*被邀请人上麦成功，异步通知组帧房间*/ -> {
                                // The room id comes from the same map, so a missing "roomid"
                                // reaches toRoom as the text "null".
                                toRoom(GlobalActivityManager.getActivity(), "${inviteNotify.inviteUser["roomid"]}")
                            }
                            else -> {
                            }
                        }
                        KLog.i(ClassUtil.tagOf(this), "[zhangsan][约唱单播回包] response = $inviteNotify")
                    }
                    // The default result is returned even after a match, so whether the message
                    // counts as consumed is left to the interface's default.
                    return super.onHandleUnicastMessage(rsp)
                }
            })
        }
    }

    // 进入房间，并通知被邀请用户进入该房间
    fun notifySinging(uid: String?, roomid: String) {
        // Navigation starts before the request is sent and never waits for the reply. A failed
        // notify only shows a toast or a log line.
        toRoom(GlobalActivityManager.getActivity(), roomid)
        val notifyInviteUserSrvReq = Singing.NotifyInviteUserSrvReq()
        notifyInviteUserSrvReq.inviteid = StringUtils.safeParseLong(uid)
        notifyInviteUserSrvReq.roomid = StringUtils.safeParseLong(roomid)
        val messageSvcReq = MessageSvcReq<Singing.NotifyInviteUserSrvRsp>("svc_yf_follow",
                "NotifyInviteUserSrvReq", notifyInviteUserSrvReq, Singing.NotifyInviteUserSrvRsp::class.java)
        ServiceManager.getService(ITransmitService::class.java)?.let { transmitService ->
            transmitService.sendRequest(messageSvcReq)?.let { transmitRspSingle ->
                transmitRspSingle.subscribe({ response ->
                    KLog.i(ClassUtil.tagOf(this@SingingTogether), "[zhangsan][通知被邀请用户进入房间回包] response = ${response.parsedBody}")
                    when (response.parsedBody.result) {
                        0 -> {
                            // Status 0 is only logged as success, status 1 shows a failure toast,
                            // and other values are ignored.
                            when (response.parsedBody.status) {
                                0 -> KLog.i(ClassUtil.tagOf(this@SingingTogether), "[zhangsan][通知被邀请用户进入房间回包] 通知用户成功")
                                1 -> ToastUtils.show("通知用户失败")
                                else -> {
                                }
                            }
                        }
                        else -> {
                            ToastUtils.show(response.parsedBody.errmsg)
                        }
                    }
                }, { error ->
                    KLog.i(ClassUtil.tagOf(this@SingingTogether), "[zhangsan][通知被邀请用户进入房间] error = $error")
                })?.apply {
                    compositeDisposable?.add(this)
                }
            }
        }
    }

    // 被邀请人收到约唱邀请弹窗
    fun showInviteDialog(activity: Activity?, notify: Singing.InviteNotify) {
        // No dialog appears when there is no current activity. Otherwise the activity must be a
        // FragmentActivity, because it is cast at show.
        activity?.let {
            val inviteHeader = "${notify.inviteUser["header"]}"
            val inviteName = "${notify.inviteUser["nickname"]}"
            // All three fields are templated from the inviteUser map, so an absent key shows up as
            // "null" in the dialog and in the reply.
            val inviteUid = "${notify.inviteUser["uid"]}"
            // Accept and reject both answer through singingResponse with the inviter's uid. The
            // countdown-finish listener only shows a toast and sends nothing to the server.
            SweetInviteAlert()
                    .setHeader(inviteHeader)
                    .setTitle(inviteName)
                    .setContent("向您发起约唱")
                    .setConfirm("接受")
                    .setConfirmCountDown(5)
                    .setCancel("拒绝")
                    .setConfirmListener {
                        singingResponse(inviteUid, 1)
                    }
                    .setCancelListener {
                        singingResponse(inviteUid, 0)
                    }
                    .setCountDownTime(8)
                    .setCountDownText("等待进入歌房")
                    .setCountDownContent("已接受邀请")
                    .setCountDownFinishListener {
                        ToastUtils.show("对方没进房间，约唱取消")
                    }
                    .show(activity as FragmentActivity)
        }
    }

    // 对方不在线，邀请人分享邀请
    fun showOfflineInviteShareDialog(activity: Activity?) {
        activity?.let {
            SweetShareAlert()
                    .setTitle("对方不在线")
                    .setContent("分享邀请约上朋友一起来唱歌")
                    .setShareBlock { type ->
                        // 点击分享逻辑
                        ToastUtils.show("正在调起分享页面")

                        KLog.i(ClassUtil.tagOf(this@SingingTogether), "[zhangsan][点击分享按钮] type = $type")

                        // The share needs three lookups in order: the logged-in uid, that user's
                        // info, then the share info. If any service or result is missing, the
                        // chain stops silently after the earlier toast.
                        val loginService = ServiceManager.getService(IUserLoginInfoService::class.java)
                        val uid = loginService?.uid
                        uid?.let { userID ->
                            KLog.i(ClassUtil.tagOf(this@SingingTogether), "[zhangsan][点击分享按钮] uid = ${userID}")
                            val userInfoService = ServiceManager.getService(IUserInfoService::class.java)
                            userInfoService?.let { userService ->
                                userService.getUserInfo(userID) { userInfo ->
                                    userInfo?.let { userinfo ->
                                        KLog.i(ClassUtil.tagOf(this@SingingTogether), "[zhangsan][点击分享按钮] userInfoModel = $userinfo")
                                        val shareInfoService = ServiceManager.getService(IShareInfoService::class.java)
                                        shareInfoService?.let { shareService ->
                                            shareService.queryShareInfo(userinfo.uid, userID) { shareInfo ->

                                                KLog.i(ClassUtil.tagOf(this@SingingTogether), "[zhangsan][点击分享按钮] userInfoModel = $shareInfo")
                                                // 分享的url
                                                val url = shareInfo.url + "?roomid=${userinfo.uid}&uid=$uid"
                                                // For a user-info uid of 42 and a login uid of 42,
                                                // the link above is the share url followed by
                                                // "?roomid=42&uid=42". Name and bulletin arrive
                                                // base64-encoded and are decoded with Kotlin's
                                                // default UTF-8.
                                                val title = String(EncodeUtils.base64Decode(shareInfo.name))
                                                val desc = String(EncodeUtils.base64Decode(shareInfo.bulletin))
                                                val iconUrl = shareInfo.cover
                                                // This when has no else branch, so a share type
                                                // other than the three handled produces no share.
                                                when (type) {
                                                    SweetShareAlert.ShareType.WECHAT -> {
                                                        ServiceManager.getService(IShareService::class.java)?.let {
                                                            it.share(ShareApp.WECHAT_FRIENDS, title, desc, url, iconUrl)
                                                        }
                                                    }

                                                    SweetShareAlert.ShareType.WECHATMOMENTS -> {
                                                        ServiceManager.getService(IShareService::class.java)?.let {
                                                            it.share(ShareApp.WECHAT_MOMENTS, title, desc, url, iconUrl)
                                                        }
                                                    }

                                                    SweetShareAlert.ShareType.QQ -> {
                                                        ServiceManager.getService(IShareService::class.java)?.let {
                                                            it.share(ShareApp.QQ, title, desc, url, iconUrl)
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    .show(activity as FragmentActivity)
        }
    }

    // 还没有创建过歌房时，提示先创建歌房
    fun showCreateRoomDialog(activity: Activity?) {
        // The same null-activity and FragmentActivity rules apply as for the other dialogs.
        // Confirming opens room creation from that activity.
        activity?.let {
            SweetConfirmAlert()
                    .setTitle("")
                    .setContent("你还没创建歌房，\n创建歌房再来约唱吧！")
                    .setCancelText("取消")
                    .setConfirmText("创建歌房")
                    .setConfirmListener {
                        createRoom(activity)
                    }
                    .show(activity as FragmentActivity)
        }
    }

    /**
     * 创建房间、进入房间能力
     */
    fun createRoom(context: Activity?) {
        // Does nothing when there is no activity or no navigator service.
        context?.let {
            val routerService = ServiceManager.getService(IRoomNavigatorService::class.java)
            routerService?.toRoomCreator(context)
        }
    }

    /**
     * Counterpart of createRoom for an existing room. It is reached from notifySinging on the
     * inviter side and from a type 4 notify.
     */
    fun toRoom(context: Activity?, roomid: String) {
        context?.let {
            val routerService = ServiceManager.getService(IRoomNavigatorService::class.java)
            // Callers pass the room id as text; it is parsed here.
            routerService?.toRoom(context, StringUtils.safeParseLong(roomid))
        }
    }
}
