/*
 * Keeps the form's title, notice and share text as SingleLiveEvents, edited through SweetEditAlert
 * dialogs, plus the cropped cover path that the activity sets. On creation it fills defaults and
 * asks the user info service for the nick that builds the default title. createRoom uploads the
 * cover first when one was cropped, then sends the title, notice and owner uid to IRoomApiService.
 */
package com.yy.yinfu.room.biz.creator

import android.app.Activity
import android.app.Application
import android.content.Context
import android.support.v4.app.FragmentManager
import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.arch.viewmodel.ActivityViewModel
import com.yy.yinfu.common.api.IBs2Service
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.IRoomCallback
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.uilib.dialog.type.SweetEditAlert
import com.yy.yinfu.uilib.image.ImageUtils
import com.yy.yinfu.usercenter.api.IUserInfoService
import com.yy.yinfu.utils.ToastUtils
import tv.athena.core.service.ServiceManager

/**
 * A new room's name (by default the user's nick and "的房间"), notice and share text, each edited
 * in an alert, its cover picked from the gallery; create makes the room.
 */
class RoomCreatorViewModel(app: Application) : ActivityViewModel(app) {
    val title = SingleLiveEvent<String>()
    val notice = SingleLiveEvent<String>()
    val shareDesc = SingleLiveEvent<String>()
    private var context: Context? = null
    /** The picked picture once cropped: uploaded, it is the room's cover. */
    var cropImagePath: String? = null

    override fun onViewModelCreate(context: Context) {
        super.onViewModelCreate(context)
        this.context = context
        notice.value = ""
        shareDesc.value = "来我的歌房一起唱歌吧"
        // Without a login service the title stays unset, and creation then sends an empty title.
        val uid = ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid() ?: return
        ServiceManager.getService(IUserInfoService::class.java)?.getUserInfo(uid) { info ->
            if (title.value == null && info != null) {
                title.value = "${info.nickName}的房间"
            }
        }
    }

    fun onImageClick(fragmentManager: FragmentManager?) {
        (context as? Activity)?.let { ImageUtils.picker.openGallery(it) }
    }

    fun onTitleClick(fragmentManager: FragmentManager?) = edit(fragmentManager, "歌房名称", title)

    fun onNoticeClick(fragmentManager: FragmentManager?) = edit(fragmentManager, "歌房公告", notice)

    fun onShareDescClick() = edit((context as? android.support.v4.app.FragmentActivity)?.supportFragmentManager, "分享语", shareDesc)

    private fun edit(fragmentManager: FragmentManager?, name: String, text: SingleLiveEvent<String>) {
        // No fragment manager means no dialog; the dialog's tag is its title.
        fragmentManager ?: return
        SweetEditAlert().setTitle(name).setCancel("取消").setConfirm("确定")
            .setConfirmListener { text.value = it.text.toString() }.show(fragmentManager, name)
    }

    /** Creates the room, with its cover once uploaded; created gets its id. */
    fun createRoom(created: (Long) -> Unit) {
        // With no cropped path, the room is created at once without a cover. Otherwise creation
        // waits for the upload's url, and without IBs2Service no room is created.
        val path = cropImagePath ?: return createRoom(null, created)
        ServiceManager.getService(IBs2Service::class.java)?.uploadImage(path) { _, url -> createRoom(url, created) }
    }

    private fun createRoom(coverUrl: String?, created: (Long) -> Unit) {
        val info = KRoomInfo().apply {
            bulletin = notice.value.orEmpty()
            // owuid falls back to 0 with no login service. A failure shows a toast and never calls
            // created.
            owuid = ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid() ?: 0L
            coverUrl?.let { cover = it }
        }
        ServiceManager.getService(IRoomApiService::class.java)?.createRoom(title.value.orEmpty(), "一起来唱歌", info, object : IRoomCallback.Action<KRoomInfo> {
            override fun onSuccess(data: KRoomInfo) = created(data.roomId)

            override fun onError(code: Int, msg: String) = ToastUtils.show("创建歌房失败")
        })
    }
}
