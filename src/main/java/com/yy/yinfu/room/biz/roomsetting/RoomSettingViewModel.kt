/*
 * Backs the room settings screen, holding the user's pending edits until they are merged into one
 * room update. On creation it reads the current room, loads the label catalogue and counts the
 * room's admins, and pushes display text to the UI through the single-shot events. The dialog
 * callbacks fill nullable fields (mic mode, requirement, password, tags, cropped cover path),
 * where null means the user left that setting alone. fetchCompleteRoomInfo merges these fields
 * with the original room, uploading the cover first if one was cropped, and its result is meant to
 * be passed to reqUpdateRoominfo.
 */
package com.yy.yinfu.room.biz.roomsetting

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.View
import com.yy.yinfu.arch.livedata.SingleLiveEvent
import com.yy.yinfu.arch.permission.PermissionHelper
import com.yy.yinfu.arch.viewmodel.ActivityViewModel
import com.yy.yinfu.common.api.IBs2Service
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.IRoomCallback
import com.yy.yinfu.room.api.foundation.KMember
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.biz.creator.service.IRoomCreatorService
import com.yy.yinfu.room.biz.creator.service.LabelInfo
import com.yy.yinfu.room.biz.creator.widget.LabelItem
import com.yy.yinfu.room.biz.roommanager.RoomManagerActivity
import com.yy.yinfu.room.biz.roomsetting.dialog.RoomSettingLabelSelectDialog
import com.yy.yinfu.room.biz.roomsetting.dialog.RoomSettingModeSelectDialog
import com.yy.yinfu.room.biz.roomsetting.dialog.RoomSettingPasswordInputDialog
import com.yy.yinfu.uilib.actionSheet.ActionSheetBuilder
import com.yy.yinfu.uilib.actionSheet.ActionSheetCancelListener
import com.yy.yinfu.uilib.actionSheet.ActionSheetItemListener
import com.yy.yinfu.uilib.dialog.type.SweetConfirmAlert
import com.yy.yinfu.uilib.image.ImageUtils
import com.yy.yinfu.usercenter.api.IUserInfoService
import com.yy.yinfu.utils.ToastUtils
import tv.athena.core.service.ServiceManager

class RoomSettingViewModel(app: Application) : ActivityViewModel(app) {

    /**
     * Captured once at construction; later room switches are not seen, and fetchCompleteRoomInfo
     * reports failure while this is null.
     */
    private val roomInfo:KRoomInfo?

    init {
        roomInfo = ServiceManager.getService(IRoomApiService::class.java)?.currentRoom
    }

    var fragmentManager: FragmentManager? = null

    var cropImagePath: String? = null

    var cameraImagePath: String? = null

    var imageCropPath: String? = null

    var crop: String? = null

    var context: Context? = null

    /**
     * Holds only members with the admin role, and is rebuilt by every successful
     * refreshAdminCount.
     */
    var managerList: MutableList<KMember>? = ArrayList()

    /**
     * Set only by refreshAdminCount; until then checkToMicmode and fireRoom do nothing.
     */
    var roomid:Long? = null

    /**
     * The pending mic-mode choice (1 single, 2 multi); any non-null value marks the room as
     * changed on save, even if it equals the original mode.
     */
    var micMode:Int? = null

    /**
     * The pending join requirement (1 public, 2 private); non-null also marks the room as changed.
     */
    var requirement:Int? = null

    var password:String? = null

    var labelInfos:List<LabelInfo>? = null

    var roomTags:List<Int>? = null

    /**
     * Compared in checkToMicmode so that re-picking this mode before any other choice opens no
     * dialog.
     */
    var micModeInit:Int? = null
    /**
     * Preselects tags in the label dialog; starts from the live room's tags and is replaced by
     * each setRoomLabel call.
     */
    var startTags:List<Int>? =   ServiceManager.getService(IRoomApiService::class.java)?.currentRoom?.roomTag

    val roomSettingModeChangeEvent = SingleLiveEvent<String>()

    val roomSettingRequirementChangeEvent = SingleLiveEvent<String>()

    val roomSettingManagersCount = SingleLiveEvent<String>()

    val roomSettingTags = SingleLiveEvent<String>()

    val roomSettingLabels = SingleLiveEvent<List<LabelInfo>>()

    override fun onViewModelCreate(context: Context) {
        super.onViewModelCreate(context)

        this.context = context

        initData()
    }

    fun initData() {
        refreshAdminCount()
        // code 0 means success. Only the first room tag's name is shown, and only after the
        // labels have loaded.
        ServiceManager.getService(IRoomCreatorService::class.java)?.queryAllLabel { code, data ->
            if(code != 0){
                ToastUtils.show("标签查询失败")
            }else{
                labelInfos = data

                val roomtag = ServiceManager.getService(IRoomApiService::class.java)?.currentRoom?.roomTag

                // The event fires only if the first tag id matches a loaded label; otherwise the
                // UI keeps its previous text.
                if(roomtag?.firstOrNull() != null){
                    for (label in data){
                        if(roomtag[0] == label.id){
                            roomSettingTags.value = label.name
                            break
                        }
                    }
                }
            }

        }

    }

    /**
     * Does nothing when there is no current room ID, and an error leaves the shown count
     * unchanged.
     */
    fun refreshAdminCount() {
        ServiceManager.getService(IRoomApiService::class.java)?.currentRoom?.roomId
                ?.apply {
                    roomid = this
                    ServiceManager.getService(IRoomApiService::class.java)
                            ?.fetchRoleMembers(this,
                                    false,
                                    object : IRoomCallback.Action<List<KMember>> {
                                        override fun onSuccess(data: List<KMember>) {
                                            // Clearing first keeps repeated refreshes from adding
                                            // the same admins twice.
                                            managerList?.clear()
                                            data.forEach {
                                                if (it.role == KMember.adminRole) {
                                                    managerList?.add(it)
                                                }
                                            }

                                            // For example, 5 members of whom 2 are admins give a
                                            // count of 2 followed by the unit suffix.
                                            roomSettingManagersCount.value = "${managerList?.size.toString()}人"
                                        }

                                        override fun onError(code: Int, msg: String) {
                                        }

                                    })
                }
    }



    fun showChangeModeDialog(supportFragmentManager: FragmentManager){
        RoomSettingModeSelectDialog().show(supportFragmentManager, "model")
    }

    /**
     * The stored context must be a FragmentActivity or the cast throws; nothing opens if
     * onViewModelCreate has not run.
     */
    fun showCoverDialog(supportFragmentManager: FragmentManager){
        context?.apply {
            ActionSheetBuilder(this as FragmentActivity)
                    .setCancelText("取消")
                    .addTitles("拍照", "本地拍照")
                    .setClickListener(ItemClickListener(
                            this,
                            this@RoomSettingViewModel))
                    .setCancelListener(CancelListener())
                    .show()
        }
    }

    internal class ItemClickListener(
            val cxt:Activity,
            val viewModel:RoomSettingViewModel
    ) : ActionSheetItemListener{
        override fun onOtherButtonClick(which: Int) {
            // Index 0 is the camera; any other index opens the gallery.
            if(which == 0){
                viewModel.onSelectCamera(cxt)
            }else{
                viewModel.onSelectAlbum(cxt)
            }
        }
    }

    internal class CancelListener : ActionSheetCancelListener{
        override fun onCencelButtonClick() {
        }

    }

    fun showRoomLabelDialog(supportFragmentManager: FragmentManager){
        RoomSettingLabelSelectDialog().apply {
           startTags?.let {
               setSelectedTags(it)
           }
        }.show(supportFragmentManager,"labelselect")
    }

    /**
     * The view must sit in an Activity; the manager screen's result returns there under this
     * request code.
     */
    fun navigateToManagers(view:View){
        val context = view.context
        val intent = Intent(context, RoomManagerActivity::class.java)
        (context as Activity).startActivityForResult(intent, 3333)

    }

    /**
     * Example: with micMode null and micModeInit 2, picking 2 returns at once and picking 1 asks
     * for confirmation. Once a mode is chosen, picking it again also returns. The mode changes
     * only when the user confirms: 1 selects single-mic and any other value selects multi-mic.
     */
    fun checkToMicmode(mode: Int){
        if( micMode == null && micModeInit != null && mode == micModeInit){
            return
        }
        if(micMode != null && micMode == mode) {
            return
        }else{
            roomid?.apply {
                SweetConfirmAlert().setContent("是否更换歌房模式?").setCancelText("暂不")
                        .setConfirmText("确认")
                        .setConfirmListener{
                            if(mode == 1){
                                onSelectSingleMic()
                            }else{
                                onSelectMultiMic()
                            }
                        }.show(context)
            }



        }
    }

    /**
     * On confirmation it closes the room. Status 0 finishes the hosting Activity; any other status
     * shows a failure toast.
     */
    fun fireRoom(view: View){
        roomid?.apply {
            SweetConfirmAlert().setTitle("解散房间").setContent("确认解散房间").setCancelText("暂不").setConfirmText("确认解散")
                    .setConfirmListener {
                        ServiceManager.getService(IRoomApiService::class.java)
                                ?.closeRoom(roomid!!) { status, _ ->
                                    if(status == 0){
                                        val context = view.context
                                        if(context is Activity){
                                            context.finish()
                                        }

                                    }else{
                                        ToastUtils.show("解散失败")
                                    }
                                }
                    }
                    .show(context)
        }
    }

    fun onSelectSingleMic(){
        roomSettingModeChangeEvent.value = "单麦模式"
        micMode = 1
    }

    fun onSelectMultiMic(){
        roomSettingModeChangeEvent.value = "多麦模式"

        micMode = 2
    }
    fun onSelectRequirementPublic(){
        roomSettingRequirementChangeEvent.value = "所有人可加入"

        requirement = 1
    }

    /**
     * The requirement stays unchanged here; setRoomPassword records it once the password dialog
     * returns a value.
     */
    fun onSelectRequirementPrivate(){


        showInputPasswordDialog()
    }

    private fun showInputPasswordDialog(){
        // The dialog opens only if fragmentManager was assigned beforehand.
        fragmentManager?.apply {
            RoomSettingPasswordInputDialog().show(this,"password")
        }
    }

    fun onSelectCamera(cxt: Activity){
        // Without permission this only requests it, so the user must choose the camera again after
        // granting.
        if (!PermissionHelper.hasPermission(cxt)) {
            PermissionHelper.requestPermission(cxt,
                    "request permission")
        } else {
            cameraImagePath = ImageUtils.picker.openCamera(cxt)
        }
    }

    fun onSelectAlbum(cxt: Activity){
       ImageUtils.picker.openGallery(cxt)
    }

    fun onSelectCrop(cxt: Activity,uri:Uri){
        // The processed path is what fetchCompleteRoomInfo uploads as the new cover.
        cropImagePath = ImageUtils.picker.processImage(uri,cxt)
    }

    fun setRoomPassword(pwd:String) {
        this.password = pwd
        roomSettingRequirementChangeEvent.value = "私密"

        requirement = 2
    }

    /**
     * An empty list still counts as a change: the empty tags are saved and the "none" text is
     * shown. Otherwise the first tag's name is shown, but only if the labels have loaded.
     */
    fun setRoomLabel(labels: List<LabelItem>){
        val tagIds = labels.map {
            it.id
        }
        roomTags = tagIds.toList()
        startTags = tagIds.toList()
        roomTags?.apply tags@{
            if(this.isEmpty()){
                roomSettingTags.value = "无"
            }else{
                labelInfos?.apply {
                    for (label in this){
                        if(this@tags[0] == label.id){
                            roomSettingTags.value = label.name
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * The block receives (true, merged copy) when anything differs and (false, original) when
     * nothing does. If the title must come from the nickname and the user is not logged in or has
     * no nickname, a toast appears and the block is never called.
     */
    fun fetchCompleteRoomInfo(nameTxt: String, bulletinTxt: String, block: (Boolean, KRoomInfo?) -> Unit) {
        if(roomInfo == null){
            block(false,null)
            return
        }

        val origRoominfo = roomInfo
        // Receives the uploaded cover URL, or null when no image was cropped.
        val callback = callback@{ cover: String? ->
            var dirtyRoomInfo = false
            // A fresh object is filled field by field, so the captured original room is never
            // modified.
            val roomInfo = KRoomInfo(origRoominfo.roomId)

            roomInfo.cover = origRoominfo.cover
            roomInfo.description = origRoominfo.description
            roomInfo.openTime = origRoominfo.openTime
            roomInfo.micMode = origRoominfo.micMode
            roomInfo.requirement = origRoominfo.requirement
            roomInfo.password = origRoominfo.password
            roomInfo.status = origRoominfo.status
            roomInfo.roomTag = origRoominfo.roomTag
            roomInfo.owuid = origRoominfo.owuid
            roomInfo.createTime = origRoominfo.createTime

            if(cover != null){
                dirtyRoomInfo = true
                roomInfo.cover = cover
            }

            // The rest waits for the title, which may come with the user's info.
            val finish = { title: String ->
            if (title != origRoominfo.title) {
                dirtyRoomInfo = true
            }
            roomInfo.title = title

            if (bulletinTxt != origRoominfo.bulletin) {
                dirtyRoomInfo = true
            }
            roomInfo.bulletin = bulletinTxt

            micMode?.apply {
                roomInfo.micMode = this
                dirtyRoomInfo = true
            }

            //private
            var inner_password = origRoominfo.password

            requirement?.apply {
                roomInfo.requirement = this

                // Public clears the password. Private uses the dialog's password if one was given
                // and keeps the old one otherwise; any other value keeps the old password.
                when(this@apply){
                    1 -> {// public
                        inner_password = ""
                    }
                    2 -> {
                        //设置了房间密码
                        if(password != null){
                            inner_password = password!!
                        }
                    }
                }
                dirtyRoomInfo = true
            }

            roomInfo.password = inner_password

            roomTags?.apply {
                roomInfo.roomTag = this
                dirtyRoomInfo = true
            }

            if(!dirtyRoomInfo){
                block(false, this@RoomSettingViewModel.roomInfo)
            }else{
                block(true, roomInfo)
            }
            }
            // With no name entered, the title is built from the user's nickname plus a room
            // suffix.
            if(nameTxt.isEmpty()){
                 val userId = ServiceManager.getService(IUserLoginInfoService::class.java)?.uid
                 if(userId == null){
                     ToastUtils.show("当前未登录")
                     return@callback
                 }

                 ServiceManager.getService(IUserInfoService::class.java)?.getUserInfo(userId) { userInfo ->
                     var nickname = userInfo?.nickName.orEmpty()

                if(nickname.isEmpty()){
                    ToastUtils.show("无法获取到用户昵称")
                    return@getUserInfo
                }

                // Length here counts UTF-16 units. A 10-unit nickname keeps its first 8
                // characters, then an ellipsis and the suffix; getSequence counts a surrogate pair
                // as one character.
                if(nickname.length > 9){
                    nickname = "${getSequence(nickname,8)}…的房间"
                }else{
                    nickname += "的房间"
                }
                finish(nickname)
                 }
            }else{
                finish(nameTxt)
            }

        }
        // The upload's first callback value is ignored; only the returned URL is used.
        if(cropImagePath != null){
            ServiceManager.getService(IBs2Service::class.java)
                    ?.uploadImage(cropImagePath!!) { _, url ->
                        callback(url)
                    }
        }else{
            callback(null)
        }

    }

    /**
     * Reports only success or failure; the returned value and the error code and message are
     * dropped. If the room service is missing, the block is never called.
     */
    fun reqUpdateRoominfo(room: KRoomInfo, block: (Boolean) -> Unit){
        ServiceManager.getService(IRoomApiService::class.java)?.changeRoomInfo(room.roomId,room,object : IRoomCallback.Action<Int>{
            override fun onSuccess(data: Int) {
                block(true)
            }

            override fun onError(code: Int, msg: String) {
                block(false)
            }

        })
    }

    /**
     * 返回字符串的长度
     */
    fun getCharSequenceLength(seq:CharSequence):Int {
        // Counts UTF-16 surrogate units, and half of that count is subtracted at the end.
        var length = 0
        for(i in 0 until seq.length){
            // 代理对的两个字符只算作一个字符
            if(Character.getType(seq[i]) == Character.SURROGATE.toInt()){
                length++
            }
        }

        // Example: a letter plus one emoji is 3 units with 2 surrogates, so the result is 3 - 1 =
        // 2. A lone surrogate gives 1/2 = 0 and still counts as a whole character.
        return seq.length - length/2
    }


    /**
     * 返回字符串截省长度
     */
    fun getSequence(seq:CharSequence, len: Int): CharSequence {
        // sameCount tallies surrogate units and differCount tallies the other characters;
        // sameCount/2 + differCount is the number of characters seen so far.
        var sameCount = 0
        var differCount = 0

        if(len == 0)
            return ""

        for (i in 0 until seq.length){
            if(Character.getType(seq[i]) != Character.SURROGATE.toInt()){
                differCount++
                if((sameCount/2 + differCount) >= len){
                    // Example: an emoji followed by "ab" with len 2 reaches 1 + 1 = 2 at the 'a',
                    // giving the 3-unit prefix of the emoji and the 'a'.
                    return seq.subSequence(0,differCount+sameCount)
                }
            }else{
                sameCount++
                if((sameCount/2+differCount) >= len){
                    return seq.subSequence(0,differCount+sameCount)
                }
            }
        }


        // Strings shorter than len come back whole.
        return seq
    }

    companion object {

    }
}
