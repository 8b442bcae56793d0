/*
 * Activity-scoped view model for a demo home screen that keeps the hosting Context and uses it to
 * open room navigation, a Flutter page, an action sheet and several kinds of dialog.
 * onViewModelCreate must run first: every method except joinFlutter reads the stored context
 * through context?.apply and does nothing while it is null. Navigation and Flutter methods fetch
 * their services from ServiceManager on each call and do nothing when a service is absent. Each
 * dialog and action-sheet method casts the context to FragmentActivity, so the host must be one.
 */
package com.yy.yinfu.home.env

import android.app.Application
import android.content.Context
import android.support.v4.app.FragmentActivity

import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.arch.viewmodel.ActivityViewModel
import com.yy.yinfu.crossplatform.api.ICrossPlatformPassagewayService
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.login.api.base.UserBaseInfo
import com.yy.yinfu.room.api.IRoomNavigatorService
import com.yy.yinfu.uilib.actionSheet.ActionSheetBuilder
import com.yy.yinfu.uilib.actionSheet.ActionSheetCancelListener
import com.yy.yinfu.uilib.actionSheet.ActionSheetItemListener
import com.yy.yinfu.uilib.dialog.type.SweetConfirmAlert
import com.yy.yinfu.uilib.dialog.type.SweetEditAlert
import com.yy.yinfu.uilib.dialog.type.SweetEnterAlert
import com.yy.yinfu.uilib.dialog.type.SweetInviteAlert
import com.yy.yinfu.uilib.dialog.type.SweetNoticeAlert
import com.yy.yinfu.uilib.dialog.type.SweetProgressAlert
import com.yy.yinfu.uilib.dialog.type.SweetShareAlert
import com.yy.yinfu.utils.ToastUtils
import tv.athena.core.service.ServiceManager

class EnvViewModel(app: Application)
    :ActivityViewModel(app){

    companion object {
        val TAG = "MineFragmentViewModel"
    }

    /**
     * Null until onViewModelCreate stores it. The null-safe apply blocks below turn calls made
     * before that point into silent no-ops.
     */
    var context: Context? = null
    var fetchHomeData: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var joinRoomEvent: SingleLiveEvent<String> = SingleLiveEvent()


    // Keeps the hosting context for the dialogs and navigation below
    override fun onViewModelCreate(context: Context) {
        super.onViewModelCreate(context)
        this.context = context
    }

    fun joinRoom(){
        // This is set before the context check, so observers get true even when no dialog can be
        // shown.
        fetchHomeData.value = true
        context?.apply {
            // The confirm listener receives the edit field and only toasts its text. The cancel
            // listener is empty, so cancelling just closes the alert.
            val alert = SweetEditAlert().setTitle("输入房间号进入房间")
                .setConfirm("确认")
                .setCancel("取消")
                .setConfirmListener { editText ->
                    ToastUtils.show("OnConfirmListener :" + editText.text.toString())
                }
                .setCancelListener {

                }

            // Inside apply, this is the stored context. The cast throws ClassCastException if it
            // is not a FragmentActivity, such as an Application context.
            alert.show(this as FragmentActivity)
        }
    }

    fun joinFlutter(route: String?){
        // If this service is missing, the method ends without navigating and without touching the
        // login service.
        val crossPlatformService :ICrossPlatformPassagewayService? = ServiceManager.getService(ICrossPlatformPassagewayService::class.java)
        crossPlatformService?.let {
            val loginInfoService : IUserLoginInfoService? = ServiceManager.getService(IUserLoginInfoService::class.java)
            val userBaseInfo: UserBaseInfo? = loginInfoService?.getUserBaseInfo()

            var userInfo : String? = null;

            // userInfo stays null unless both the login service and its base info exist. A
            // logged-out user therefore still opens the Flutter page, just with null user info.
            if(loginInfoService != null && userBaseInfo != null){
                userInfo = userBaseInfo?.getJSONString()
            }
            // The route is passed through unchanged, even when it is null. The first two arguments
            // are always null here.
            crossPlatformService.toFlutterActivity(null, null, route, userInfo)
        }
    }

    fun createRoom(){
        context?.apply {
            // The navigator is looked up on each call, and a missing service makes the call a
            // no-op. The same lookup pattern is repeated in roomSetting and roomShowCard.
            val service = ServiceManager.getService(IRoomNavigatorService::class.java)
            service?.let {
                // this@apply names the stored context explicitly. roomSetting and roomShowCard
                // pass the same receiver as plain this.
                it.toRoomCreator(this@apply)
            }
        }
    }

    fun roomSetting(){

        context?.apply {
            val service = ServiceManager.getService(IRoomNavigatorService::class.java)
            service?.let {
                it.toRoomSetting(this)
            }
        }
    }

    fun roomShowCard(){
        context?.apply {
            val service = ServiceManager.getService(IRoomNavigatorService::class.java)
            service?.let {
                it.toRoomCard(this)
            }
        }
    }

    fun showActionSheet(){
        context?.apply {
            val listener = object :ActionSheetItemListener {
                // The index is zero-based in addTitles order, so tapping "事件2" gives 1. Any index
                // outside 0..2 matches no branch and does nothing.
                override fun onOtherButtonClick(index: Int) {
                    when (index){
                        0 -> {
                            ToastUtils.show("点击了1")
                        }
                        1 -> {
                            ToastUtils.show("点击了2")
                        }
                        2 -> {
                            ToastUtils.show("点击了3")
                        }
                    }
                }
            }


            // The cast has the same FragmentActivity requirement as the dialogs. The builder
            // collects the cancel text, titles and both listeners before show().
            ActionSheetBuilder(this as FragmentActivity)
                .setCancelText("取消")
                .addTitles("事件1", "事件2", "事件3")
                .setClickListener(listener)
                .setCancelListener(object : ActionSheetCancelListener {
                    // The method name must keep this exact spelling to override the interface
                    // member.
                    override fun onCencelButtonClick() {
                        ToastUtils.show("点击了取消")
                    }

                })
                .show()
        }

    }

    fun showConfirmDialog(){
        context?.apply {
            val alert = SweetConfirmAlert()
                .setTitle("Are you sure?")
                .setContent("Won't be able to recover this file!")
                .setCancelText("No,cancel plx!")
                .setConfirmText("Yes,delete it!")
                .setConfirmListener {
                    ToastUtils.show("OnConfirmListener")
                }
                .setCancelListener {

                    ToastUtils.show("OnCancelListener")
                }

            // Both listeners only toast. The confirm and cancel texts are display strings and
            // trigger no action.
            alert.show(this as FragmentActivity)
        }
    }

    fun showNoticeDialog(){
        context?.apply {
            // Only a confirm button and listener are configured, so this alert offers no cancel
            // path of its own.
            val alert = SweetNoticeAlert()
                    .setTitle("Are you sure?")
                    .setContent("Won't be able to recover this file!")
                    .setConfirm("Yes,delete it!")
                    .setConfirmListener {
                        ToastUtils.show("OnConfirmListener")
                    }

            alert.show(this as FragmentActivity)
        }
    }

    fun showEditDialog(){
        context?.apply {
            val alert = SweetEditAlert()
                    .setTitle("Are you sure?")
                    .setConfirm("Yes,delete it!")
                    .setCancel("No,cancel plx!")
                    .setConfirmListener { editText ->
                        ToastUtils.show("OnConfirmListener :"+editText.text.toString())
                    }
                    .setCancelListener {
                        ToastUtils.show("OnCancelListener")
                    }

            alert.show(this as FragmentActivity)
        }
    }

    fun showProgressDialog(){
        context?.apply {
            // Only a title is set, and no listener or dismiss call is attached here.
            val alert = SweetProgressAlert()
                    .setTitle("Are you sure?")

            alert.show(this as FragmentActivity)
        }
    }

    fun showShareDialog(){
        context?.apply {
            val alert = SweetShareAlert()
                .setTitle("对方不在线")
                .setContent("分享邀请约上朋友一起来唱歌")
                .setShareBlock {
                    // it is the value the share alert hands to this block, interpolated directly
                    // into the toast.
                    ToastUtils.show("onShareListener： $it")
                }
            alert.show(this as FragmentActivity)
        }
    }

    fun showInviteDialog(){
        context?.apply {
            // Two countdowns are configured independently: setConfirmCountDown(5) on the confirm
            // button and setCountDownTime(8) with its own text, content and finish listener.
            // Changing one does not change the other.
            val alert = SweetInviteAlert()
                .setHeader("https://avatar.example/avatar/sample.jpg")
                .setTitle("用户昵称")
                .setContent("向您发起约唱")
                .setConfirm("接受")
                .setConfirmCountDown(5)
                .setCancel("拒绝")
                .setConfirmListener {
                    ToastUtils.show("OnConfirmListener")
                }
                .setCancelListener{
                    ToastUtils.show("OnCancelListener")
                }
                .setCountDownTime(8)
                .setCountDownText("进入K房")
                .setCountDownContent("已接受邀请")
                .setCountDownFinishListener {
                    ToastUtils.show("倒计时用户点击或者倒计时走完")
                }
            alert.show(this as FragmentActivity)
        }
    }

    fun showEnterDialog(){
        context?.apply {
            // Unlike the invite alert, this alert has a single countdown of 5, a confirm listener
            // and a finish listener, with no cancel button.
            val alert = SweetEnterAlert()
                    .setHeader("https://avatar.example/avatar/sample.jpg")
                    .setTitle("用户昵称")
                    .setContent("已接受邀请")
                    .setCountDownTime(5)
                    .setCountDownText("进入K房")
                    .setConfirmListener {
                        ToastUtils.show("OnConfirmListener")
                    }
                    .setCountDownFinishListener{
                        ToastUtils.show("倒计时用户点击或者倒计时走完")
                    }

            alert.show(this as FragmentActivity)
        }
    }
}
