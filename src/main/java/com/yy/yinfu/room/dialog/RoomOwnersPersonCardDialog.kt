/*
 * Shows a centered card with another room member's profile and lets the viewer follow them, send a
 * flower, report, open their profile page or manage them. When the view is created, the view model
 * is asked for the user's info while a loading overlay covers the card. LiveData events from the
 * view model then fill in the views and the follow button text. The manage button fetches the
 * room's role members and opens an action sheet whose items depend on cardType, whether the target
 * holds a mic seat and whether they are already an admin. Each chosen action checks the network
 * first, and its result is reported through toasts from field-less callback objects.
 */
package com.yy.yinfu.room.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.yy.yinfu.arch.dialog.SimpleVMDialogFragment
import com.yy.yinfu.arch.imageloader.PicLoader
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.IRoomCallback
import com.yy.yinfu.room.api.foundation.KMember
import com.yy.yinfu.room.api.foundation.KickOutRoomError
import com.yy.yinfu.room.dialog.bean.UserInfoEntity
import com.yy.yinfu.room.dialog.vm.RoomOwnersPersonCardViewModel
import com.yy.yinfu.room.ktvservice.RoomMikeCenter
import com.yy.yinfu.uilib.actionSheet.ActionSheetBuilder
import com.yy.yinfu.uilib.actionSheet.ActionSheetCancelListener
import com.yy.yinfu.uilib.actionSheet.ActionSheetItemListener
import com.yy.yinfu.uilib.dialog.ReportDialog
import com.yy.yinfu.uilib.dialog.type.SweetConfirmAlert
import com.yy.yinfu.uilib.stateview.StateView
import com.yy.yinfu.utils.NetworkUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.layout_room_owners_person_card.*
import org.json.JSONObject
import proto.nano.MikeCli
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtil
import tv.athena.util.view.click

/**
 * 弹出的个人信息卡片
 */
class RoomOwnersPersonCardDialog : SimpleVMDialogFragment<RoomOwnersPersonCardViewModel>() {

    // 目标用户的uid
    var targetUid: Long = 0L

    // 房间id, 会在点击管理的时候将其赋值
    var roomId: Long = 0L

    // 点击的卡片属于房主还是管理
    var cardType: OwnersPersonCardType? = null

    /**
     * Holds the nick from the last successful profile load and is used only in the kick
     * confirmation text. It stays null until the query succeeds.
     */
    private var nick: String? = null

    /**
     * Attached in onViewCreated. All uses go through safe calls, so observers tolerate it being
     * absent.
     */
    private var stateView: StateView? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Wrap-content sizing makes the dialog window as large as the card layout instead of
            // the default dialog width.
            window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onGetLayoutResId(): Int {
        return R.layout.layout_room_owners_person_card
    }

    /**
     * The observers are registered in initView before queryUserInfo runs. LiveData delivers to
     * them only once the fragment is started, which happens after this method returns, so the
     * overlay attached below is already present when the first result hides it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initListener()
        initView()
        viewModel.queryUserInfo(targetUid)
        stateView = StateView.attach(view)
        stateView?.let {
            // The leading 66 is the alpha byte, so the card stays partly visible behind the
            // loading text.
            it.setLoadingBgColor(Color.parseColor("#66ffffff"))
            it.showLoading("查询个人信息中...")
        }
    }

    private fun initListener() {
        // 关注按钮
        room_owners_person_focus_btn.click {
            onFocusButtonClicked()
        }
        // 送花按钮
        room_owners_person_sendFlower_btn.click {
            onSendFlowerClicked()
        }
        // 举报按钮
        room_owners_person_report.click {
            onReportClicked()
        }
        // 关闭按钮
        room_owners_person_close.click {
            dismissDialog()
        }
        // 管理按钮
        room_owners_person_manage_btn.click {
            onManageClicked()
        }
        // 用户的头像
        room_owners_person_head.click {
            gotoPersonPage()
        }
    }

    private fun initView() {
        viewModel.apply {
            // showContent runs for every event, success or failure, so the overlay never stays up
            // after a result. On success, userInfoItem is read with !!, so the view model must set
            // it before posting fetchSucceed.
            queryUserInfoEvent.observe(this@RoomOwnersPersonCardDialog, Observer {
                stateView?.showContent()
                when {
                    it == fetchSucceed -> {
                        updatePersonCardInfo(userInfoItem!!)
                    }
                    it == fetchFailed -> {
                        ToastUtil.showToast("查询个人数据失败")
                    }
                }
            })

            // Uses the same mapping as updatePersonCardInfo: "0" means not followed, and "1" or
            // "2" mean followed. Any other value changes nothing. The button text set here is the
            // only follow state that onFocusButtonClicked reads.
            followSucceedEvent.observe(this@RoomOwnersPersonCardDialog, Observer {
                when {
                    it == "0" -> {
                        ToastUtil.showToast("取消关注成功")
                        room_owners_person_focus_btn.text = "关注"
                    }
                    it == "1" -> {
                        ToastUtil.showToast("关注成功")
                        room_owners_person_focus_btn.text = "已关注"
                    }
                    it == "2" -> {
                        ToastUtil.showToast("关注成功")
                        room_owners_person_focus_btn.text = "已关注"
                    }
                }
            })

            // The message is shown as-is. A null message becomes the text "null" through toString.
            followFailedEvent.observe(this@RoomOwnersPersonCardDialog, Observer<String?> {
                ToastUtil.showToast(it.toString())
            })
        }
    }

    /**
     * 设置个人卡片信息
     */
    private fun updatePersonCardInfo(entity: UserInfoEntity) {
        // userInfo may be null, so every field below is read with a safe call.
        val info = entity.userInfo
        // 用户的头像
        PicLoader.with(context).load(info?.avatar).circleCrop()
                .into(room_owners_person_head)
        // 用户的名称
        room_owners_person_name.text = info?.nick
        // 用户的音福号
        room_owners_person_number.text = "音福号：${info?.uid}"
        // 获得的鲜花数
        room_owners_person_follow.text = " 收到了${info?.flowerCount}鲜花"
        // 关注状态
        val follow = entity.extra["follow"].toString()
        // A missing "follow" key gives the string "null" from toString. It matches none of the
        // branches, so the button keeps the text from the layout or from an earlier follow event.
        if (follow == "0") {
            //  用户未关注该用户
            room_owners_person_focus_btn.text = "关注"
        } else if (follow == "2") {
            room_owners_person_focus_btn.text = "已关注"
        } else if (follow == "1") {
            room_owners_person_focus_btn.text = "已关注"
        }
        // Saved here so kickOutRoom can name the user in its confirmation prompt.
        nick = info?.nick
        // 设置鲜花
        val drawable = resources.getDrawable(R.drawable.ic_room_card_flower)
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first.
        // Here the icon is fixed at 40 by 40 pixels instead of its intrinsic size.
        drawable.setBounds(0, 0, 40, 40)
        room_owners_person_follow.setCompoundDrawables(drawable, null, null, null)

    }

    /**
     * 处理关注事件
     */
    private fun onFocusButtonClicked() {
        // The button text stands in for the follow state. "关注" means not yet followed, so 1 is
        // sent to follow. Any other text, such as "已关注", sends 0 to unfollow.
        if (room_owners_person_focus_btn.text == "关注") {
            viewModel.requestFollow(targetUid, 1)  // 本来未关注 点击关注按钮
        } else {
            viewModel.requestFollow(targetUid, 0)    // 本来已经关注了 点击取消关注按钮
        }
    }

    /**
     * 处理送花事件
     */
    private fun onSendFlowerClicked() {
        // No observer for the flower result is registered in this class.
        viewModel.sendFlower(targetUid)
    }

    /**
     * The card is closed before the report dialog is shown.
     */
    private fun onReportClicked() {
        dismissDialog()
        ReportDialog().show(context)
    }

    /**
     * 处理管理点击
     */
    private fun onManageClicked() {
        val roomService = ServiceManager.getService(IRoomApiService::class.java)
        // Without a current room the method returns silently and no sheet opens.
        val currentRoom = roomService?.getCurrentRoom() ?: return

        // This is the only place roomId is assigned. The role and kick actions are reached only
        // through the sheet opened from here, so they use the room id captured at this moment.
        this.roomId = currentRoom.roomId

        ServiceManager.getService(IRoomApiService::class.java)?.fetchRoleMembers(roomId, false, object : IRoomCallback.Action<List<KMember>> {
            override fun onSuccess(data: List<KMember>) {
                // A card closed before the answer came opens no sheet.
                if (context == null) return
                // isManager becomes true only when one member entry has the admin role and the
                // target's uid. For example, if uid 42 is listed only with another role, isManager
                // stays false and the sheet offers "设置管理员".
                var isManager = false
                for (member in data) {
                    if (member.role == KMember.adminRole && member.uid == targetUid) {
                        isManager = true
                        break
                    }
                }
                openRoomManagerSelect(isManager)
            }

            // On failure only a toast appears, and no action sheet is opened.
            override fun onError(errorCode: Int, errorMessage: String) {
                ToastUtil.showToast("请求失败")
            }
        })
    }

    fun openRoomManagerSelect(isManager: Boolean) {
        // The seat is looked up when the sheet opens. If no seat is found, both flags below are
        // false and the off-mic sheet is used.
        val item = RoomMikeCenter.INSTANCE.findMikeByUid(targetUid)
        val hasMikeUp = item?.data !== null && item?.data?.uid == targetUid
        // A stat of 8 is what the sheet treats as muted: it labels the item "取消禁麦", and closeMic
        // sends 0 for that state.
        val hasForbidden = item?.data !== null && item?.data?.stat == 8

        if (hasMikeUp) {

            // Item indices in each click listener follow the order given to addTitles. In this
            // sheet, 0 is 下麦, 1 toggles mute, 2 toggles admin and 3 kicks. Reordering the titles
            // requires the same change in the when below.
            when (cardType) {
                OwnersPersonCardType.OWNER -> {
                    //房主可以进行：禁麦，取消禁麦，下麦，设置管理员，踢出房间
                    ActionSheetBuilder(context as FragmentActivity)
                            .setCancelText("取消")
                            .addTitles("下麦", if (hasForbidden) "取消禁麦" else "禁麦", if (isManager) "撤销管理员" else "设置管理员", "踢出房间")
                            .setClickListener(ActionSheetItemListener {
                                when (it) {
                                    0 -> downMic()
                                    1 -> closeMic()
                                    2 -> addOrRemoveManager(isManager)
                                    3 -> kickOutRoom()
                                }
                            })
                            .setCancelListener(OwnerMicCancelListener)
                            .show()


                }
                // This sheet has no admin item, so kick sits at index 2 instead of 3.
                OwnersPersonCardType.MANAGER -> {
                    //管理员可以进行：禁麦，取消禁麦，下麦，踢出房间
                    ActionSheetBuilder(context as FragmentActivity)
                            .setCancelText("取消")
                            .addTitles("下麦", if (hasForbidden) "取消禁麦" else "禁麦", "踢出房间")
                            .setClickListener(ActionSheetItemListener {
                                when (it) {
                                    0 -> downMic()
                                    1 -> closeMic()
                                    2 -> kickOutRoom()
                                }
                            })
                            .setCancelListener(ManagerMicCancelListener)
                            .show()
                }
                // With cardType unset, no sheet is shown, even though the role members were
                // already fetched.
                null -> {
                }
            }
        } else {
            when (cardType) {
                // Off-mic sheet for the owner: index 0 invites, 1 toggles admin and 2 kicks.
                OwnersPersonCardType.OWNER -> {
                    // 房主可以进行： 邀请上麦，设置管理员，踢出房间
                    ActionSheetBuilder(context as FragmentActivity)
                            .setCancelText("取消")
                            .addTitles("邀请上麦", if (isManager) "撤销管理员" else "设置管理员", "踢出房间")
                            .setClickListener(ActionSheetItemListener {
                                when (it) {
                                    0 -> inviteToMic()
                                    1 -> addOrRemoveManager(isManager)
                                    2 -> kickOutRoom()
                                }
                            })
                            .setCancelListener(OwnerInviteCancelListener)
                            .show()
                }
                // Off-mic sheet for a manager has only two items, so kick is at index 1.
                OwnersPersonCardType.MANAGER -> {
                    // 管理员可以进行： 邀请上麦 踢出房间
                    ActionSheetBuilder(context as FragmentActivity)
                            .setCancelText("取消")
                            .addTitles("邀请上麦", "踢出房间")
                            .setClickListener(ActionSheetItemListener {
                                when (it) {
                                    0 -> inviteToMic()
                                    1 -> kickOutRoom()
                                }
                            })
                            .setCancelListener(ManagerInviteCancelListener)
                            .show()
                }
                null -> {
                }
            }
        }
    }

    /**
     * 进入个人主页
     */
    private fun gotoPersonPage() {
        // Tapping the avatar on one's own card does nothing. If the login service is unavailable,
        // myId is null and the page opens anyway.
        val myId = ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid()
        if (myId != null && targetUid == myId) {
            return
        }
        // The target uid is passed as a JSON string argument to the "personPage" route of the
        // cross-platform service.
        val map = JSONObject().apply {
            put("uid", targetUid)
        }
        ServiceManager.getService(ICrossPlatformPassagewayService::class.java)?.toFlutterActivity(null, null, "personPage", map.toString())
    }


    /**
     * 邀请上麦
     */
    @SuppressLint("CheckResult")
    fun inviteToMic() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast("你的网络不行了，请检查下自己的网络！")
            return
        }
        // With an empty seat list, no invite is sent and no toast appears, but the card is still
        // dismissed below.
        if (!RoomMikeCenter.INSTANCE.getSeats().isEmpty()) {
            val emptySeat = RoomMikeCenter.INSTANCE.findEmptySeat()
            // findEmptySeat returns -1 when every seat is taken. Only a real seat index is passed
            // to inviteMike.
            if (emptySeat != -1) {

                // Results are moved to the main thread because both consumers show toasts.
                RoomMikeCenter.INSTANCE.inviteMike(targetUid, emptySeat)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(InviteResultConsumer, InviteErrorConsumer)
            } else {
                ToastUtil.showToast("没有找到空位")
            }
        }
        // Runs on every path past the network check, whether or not an invite was sent.
        dismissDialog()
    }

    /**
     * Four identical cancel listeners exist, one per sheet variant. Each only shows the same
     * toast.
     */
    private object OwnerInviteCancelListener : ActionSheetCancelListener {
        override fun onCencelButtonClick() {
            ToastUtil.showToast("点击了取消")
        }

    }

    private object ManagerInviteCancelListener : ActionSheetCancelListener {
        override fun onCencelButtonClick() {
            ToastUtil.showToast("点击了取消")
        }

    }

    /**
     * 下麦
     */
    @SuppressLint("CheckResult")
    fun downMic() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast("你的网络不行了，请检查下自己的网络！")
            return
        }
        // The seat change is sent only when the user confirms the alert. Cancelling sends nothing.
        SweetConfirmAlert().title("")
                .content("是否选择下麦？")
                .cancelText("取消").confirmText("确定")
                .onConfirm {
                    // The seat is looked up again at confirm time. If the target has left their
                    // seat by then, nothing is sent.
                    val mikeItem = RoomMikeCenter.INSTANCE.findSeatByUid(targetUid)
                    mikeItem?.let {
                        // Requests status 1 for the target's current seat position and passes the
                        // seat's current stat along.
                        RoomMikeCenter.INSTANCE.changeSeatStatus(targetUid, it.data.pos, 1, it.data.stat)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(DownMicSuccessConsumer, DownMicErrorConsumer)
                    }
                }.show(context as FragmentActivity)
        // The alert is shown on the activity, so it stays up after the card is dismissed here. Its
        // confirm block then runs with the fields already stored in this fragment.
        dismissDialog()
    }

    private object OwnerMicCancelListener : ActionSheetCancelListener {
        override fun onCencelButtonClick() {
            ToastUtil.showToast("点击了取消")
        }

    }

    private object ManagerMicCancelListener : ActionSheetCancelListener {
        override fun onCencelButtonClick() {
            ToastUtil.showToast("点击了取消")
        }

    }

    /**
     * 禁麦
     */
    @SuppressLint("CheckResult")
    fun closeMic() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast("你的网络不行了，请检查下自己的网络！")
            return
        }
        // 寻找对应的麦
        val seat = RoomMikeCenter.INSTANCE.findSeatByUid(targetUid)
        // Toggles mute with the same stat test as hasForbidden. If the stat is 8, status 0 is
        // requested; otherwise status 8 is requested.
        seat?.let {
            if (seat.data?.stat == 8) {
                // 如果已经是禁麦的
                RoomMikeCenter.INSTANCE.changeSeatStatus(targetUid, it.data.pos, 0, it.data.stat)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(UnmuteSuccessConsumer, UnmuteErrorConsumer)

            } else {
                // Mute request for a seat whose stat is anything other than 8.
                RoomMikeCenter.INSTANCE.changeSeatStatus(targetUid, it.data.pos, 8, it.data.stat)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(MuteSuccessConsumer, MuteErrorConsumer)
            }
        }
    }

    /**
     * 设置或撤销管理员
     */
    fun addOrRemoveManager(isManager: Boolean) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast("你的网络不行了，请检查下自己的网络！")
            return
        }
        // isManager comes from the role list fetched in onManageClicked. It decides whether the
        // "admin" role is removed or added after confirmation.
        if (isManager) {
            SweetConfirmAlert().title("")
                    .content("是否取消该用户房管权限？")
                    .cancelText("取消").confirmText("确定")
                    .onConfirm {
                        // Uses the roomId captured in onManageClicked. RemoveManagerCallback only
                        // shows the outcome toast.
                        ServiceManager.getService(IRoomApiService::class.java)?.removeRole(roomId, targetUid, "admin", RemoveManagerCallback)
                    }.show(context as FragmentActivity)
            dismissDialog()
        } else {
            SweetConfirmAlert().title("")
                    .content("是否将该用户设为房管？")
                    .cancelText("取消").confirmText("确定")
                    .onConfirm {
                        // Success and failure are reported by AddManagerCallback, including the
                        // admin-limit case.
                        ServiceManager.getService(IRoomApiService::class.java)?.addRole(roomId, targetUid, "admin", AddManagerCallback)
                    }.show(context as FragmentActivity)
            dismissDialog()
        }
    }

    /**
     * 踢出房间
     */
    fun kickOutRoom() {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showToast("你的网络不行了，请检查下自己的网络！")
            return
        }
        SweetConfirmAlert().title("")
                .content("是否将${nick}踢出房间？")
                .cancelText("取消").confirmText("确定")
                .onConfirm {
                    // Runs only after confirmation. KickOutRoomResultHandler turns the result code
                    // into a toast.
                    ServiceManager.getService(IRoomApiService::class.java)?.kickMember(roomId, targetUid, "", KickOutRoomResultHandler)
                }.show(context as FragmentActivity)
        dismissDialog()

    }

    private object AddManagerCallback : IRoomCallback.Action<KMember> {
        override fun onSuccess(data: KMember) {
            ToastUtil.showToast("设置管理员成功")
        }

        override fun onError(errorCode: Int, errorMessage: String) {
            // Error code 10005 is the one the code reports as the five-admin limit. Every other
            // code gets the generic failure toast.
            if (errorCode == 10005) {
                ToastUtil.showToast("房间管理员已达到5人上限，无法设定新的管理员")
            } else {
                ToastUtil.showToast("设置管理员失败")
            }
        }
    }

    private object RemoveManagerCallback : IRoomCallback.Action<Long> {
        override fun onSuccess(data: Long) {
            ToastUtil.showToast("撤销管理员成功")
        }

        override fun onError(errorCode: Int, errorMessage: String) {
            ToastUtil.showToast("撤销管理员失败")
        }
    }

    /**
     * A function object instead of a callback interface. resultMsg is not used, and the text comes
     * only from the result code.
     */
    private object KickOutRoomResultHandler : (Int, String?) -> Unit {
        override fun invoke(resultCode: Int, resultMsg: String?) {
            // Only 0 counts as success. Any other code is turned into text by
            // KickOutRoomError.getKickOutErrorMessage.
            if (resultCode == 0) {
                ToastUtil.showToast("踢人成功")
            } else {
                ToastUtil.showToast("踢人失败，${KickOutRoomError.getKickOutErrorMessage(resultCode)}")
            }
        }
    }

    /**
     * Receives the Boolean that inviteMike emits, and both true and false are logged. Stream
     * errors go to InviteErrorConsumer instead.
     */
    private object InviteResultConsumer : Consumer<Boolean> {
        override fun accept(isSuccess: Boolean) {
            if (isSuccess) {
                ToastUtil.showToast("已发送上麦邀请")
            } else {
                ToastUtil.showToast("发送上麦邀请失败")
            }
            KLog.info("RoomOwnersPersonCardDialog",
                    "inviteMike result:$isSuccess")
        }
    }

    private object InviteErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtil.showToast("发送上麦邀请失败")
            KLog.info("RoomOwnersPersonCardDialog",
                    "inviteMike error:$t")
        }
    }

    /**
     * The success toast is shown for any emitted response. rsp.result is only written to the log.
     */
    private object DownMicSuccessConsumer : Consumer<MikeCli.ChangeMikeStatRsp> {
        override fun accept(rsp: MikeCli.ChangeMikeStatRsp) {
            ToastUtil.showToast("踢麦成功")
            KLog.info("RoomOwnersPersonCardDialog",
                    "changeMikeStatus result:${rsp.result}, pos:${rsp.pos}, stat:${rsp.stat}")
        }
    }

    private object DownMicErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtil.showToast("踢麦失败")
            KLog.info("RoomOwnersPersonCardDialog",
                    "changeMikeStatus error:$t")
        }
    }

    /**
     * Paired with UnmuteErrorConsumer for the request that sends status 0.
     */
    private object UnmuteSuccessConsumer : Consumer<MikeCli.ChangeMikeStatRsp> {
        override fun accept(rsp: MikeCli.ChangeMikeStatRsp) {
            ToastUtil.showToast("取消禁麦成功")
            KLog.info("RoomOwnersPersonCardDialog",
                    "changeMikeStatus result:${rsp.result}, pos:${rsp.pos}, stat:${rsp.stat}")
        }
    }

    private object UnmuteErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtil.showToast("取消禁麦失败")
            KLog.info("RoomOwnersPersonCardDialog",
                    "changeMikeStatus error:$t")
        }
    }

    /**
     * Paired with MuteErrorConsumer for the request that sends status 8.
     */
    private object MuteSuccessConsumer : Consumer<MikeCli.ChangeMikeStatRsp> {
        override fun accept(rsp: MikeCli.ChangeMikeStatRsp) {
            ToastUtil.showToast("禁麦成功")
            KLog.info("RoomOwnersPersonCardDialog",
                    "changeMikeStatus result:${rsp.result}, pos:${rsp.pos}, stat:${rsp.stat}")
        }
    }

    private object MuteErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            ToastUtil.showToast("禁麦失败")
            KLog.info("RoomOwnersPersonCardDialog",
                    "changeMikeStatus error:$t")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Supplies the view model instance that the viewModel property used throughout this class
     * refers to.
     */
    override fun obtainViewModule(): RoomOwnersPersonCardViewModel {
        return createViewModel(RoomOwnersPersonCardViewModel::class.java)
    }

    /**
     * Centers the card on screen, matching the wrap-content window set in onCreateDialog.
     */
    override fun gravity(): Int {
        return Gravity.CENTER
    }

}
