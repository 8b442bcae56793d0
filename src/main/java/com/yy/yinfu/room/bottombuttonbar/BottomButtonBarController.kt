/*
 * Builds the bottom button bar of a room screen and reacts to bus messages that change it. The
 * constructor subscribes to the Sly bus, registers a room lifecycle listener and adds the gift,
 * message, share, more and mic buttons to rootView. The @MessageBinding handlers then change mic
 * visibility, update the flower count, open the share dialog and raise the save-song dialog. Share
 * info is cached in shareInfo after the first query. The save-song dialog is held back while
 * paused: the host must call onPasue and onResume to drive that, and onDestory to undo the
 * subscriptions made in init.
 */
package com.yy.yinfu.room.bottombuttonbar

import android.content.Context
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.yy.yinfu.common.api.share.IShareService
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.api.IShareInfoService
import com.yy.yinfu.room.api.share.ShareInfo
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.api.gift.FlowerMessageEvent
import com.yy.yinfu.room.api.gift.IFlowerService
import com.yy.yinfu.room.bottombuttonbar.event.BottomButtonBarEvenType
import com.yy.yinfu.room.bottombuttonbar.event.BottomButtonBarEvent
import com.yy.yinfu.room.ktvservice.RoomMikeCenter
import com.yy.yinfu.room.ktvservice.RoomMvCenter
import com.yy.yinfu.room.ktvservice.event.GainMikeSuccMsg
import com.yy.yinfu.room.ktvservice.event.QuiteMikeSuccMsg
import com.yy.yinfu.uilib.dialog.type.SweetConfirmAlert
import com.yy.yinfu.utils.EncodeUtils
import tv.athena.annotation.MessageBinding
import tv.athena.core.service.ServiceManager
import io.reactivex.schedulers.Schedulers
import tv.athena.core.sly.Sly
import tv.athena.util.common.DimensUtils
import tv.athena.util.toast.ToastUtil

class BottomButtonBarController (private val context:Context, private val rootView:ViewGroup,private val fragmentMgr: FragmentManager){
    private val commonMargin=DimensUtils.dpToPx(12f)
    private var buttonWidth=DimensUtils.dpToPx(120f)
    private  var buttonHeight=DimensUtils.dpToPx(32f)
     /**
      * Keyed by string. The only entry put here is "GiftTipEventKey", which maps to giftButton.
      */
     private val tipManagerMap = mutableMapOf<String, BottomButtonBarBehavior>()//大厅礼物弹窗TipView管理
    private var shareButton: ShareButton? =null
    private var giftButton:GiftButton?=null
    private var messageButton:MessageButton?=null
    private var micButton:MicButton?=null

    private var shareInfo:ShareInfo?=null

    /**
     * isPause, needSaveDialog and currentTempRecordId together defer the save-song dialog from a
     * paused screen until onResume.
     */
    private var isPause = false
    private var needSaveDialog = false
    private var currentTempRecordId :Long = 0
    /**
     * The listener object is kept so that onDestory can unregister the same instance it
     * registered.
     */
    private var roomLifeCycle: IRoomApiService.IRoomLifeCycle? = null
    init {
        // Subscribing here, before initBase, means handlers can run while the button fields are
        // still null; every handler uses safe calls on them.
        Sly.instance.subscribe(this)
        ServiceManager.getService(IRoomApiService::class.java)?.run {
            registerRoomLifeCycle(object : IRoomApiService.IRoomLifeCycle{
                override fun onJoinRoom(room: KRoomInfo) {
                }

                override fun onLeaveRoom(roomId: Long) {
                }

                override fun onRoomDismiss(roomId: Long) {
                }
            }.also { roomLifeCycle = it })
        }
        initBase()
    }

    private fun initBase(){
        giftButton= GiftButton(context,rootView)
        addSendMessageButton()
        shareButton= ShareButton(context).also { addView(it,it.createLayoutParams()) }
        val moreButton=MoreButton(context).also {addView(it,it.bottomLayoutParams())  }
        micButton= MicButton(context).also { addView(it,it.bottomLayoutParams())  }
        // The cast fails at runtime if GiftButton does not implement BottomButtonBarBehavior.
        tipManagerMap["GiftTipEventKey"] = giftButton as BottomButtonBarBehavior
        updateMicState()
    }
    /**
     * The mic button is shown when the user holds a seat or owns the room. A uid of 0 never counts
     * as owner, so a missing login service (uid 0) and a missing room service (owner 0) do not
     * match each other.
     */
    private fun updateMicState(){
        var isOwner= false
        val roomOwnerId= ServiceManager.getService(IRoomApiService::class.java)?.getRoomOwner()?:0L
        val uid= ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid() ?:0L
        if(roomOwnerId==uid&&uid!=0L){
            isOwner=true
        }
        if(!RoomMikeCenter.INSTANCE.isInSeat()&&!isOwner){
            micButton?.visibility= View.GONE
        }else{
            micButton?.visibility= View.VISIBLE
        }
    }
    fun onTemplateLayerUpdate(){
        updateMicState()
    }
    private fun addSendMessageButton() {
        // The button is created only once. A second call would reuse it but still add it to
        // rootView again.
        messageButton ?: let {
            messageButton = MessageButton(context).apply {
               fragmentManager = fragmentMgr
            }
        }

        // Sized 120×32 dp and pinned to the bottom-left corner with 12 dp margins on both sides.
        val layoutParams = RelativeLayout.LayoutParams(buttonWidth,buttonHeight).apply {
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            bottomMargin=commonMargin
            leftMargin=commonMargin
        }
        rootView.addView(messageButton,layoutParams)
    }
    private fun addView(view: View,layoutParams: RelativeLayout.LayoutParams){
        rootView.addView(view,layoutParams)
    }


    fun onResume() {
        isPause = false
        // The flag is cleared before the dialog is shown, so one deferred request produces exactly
        // one dialog.
        if (needSaveDialog) {
            needSaveDialog = false
            showConfirmDialog(currentTempRecordId)
        }

    }

    fun onPasue() {
        isPause = true
    }

    /**
     * Pairs with init: it unsubscribes from the bus, unregisters the lifecycle listener and closes
     * any open gift tip.
     */
    fun onDestory() {
        Sly.instance.unSubscribe(this)
        roomLifeCycle?.let { ServiceManager.getService(IRoomApiService::class.java)?.unRegisterRoomLifeCycle(it) }
        giftButton?.closeTip()
    }
    @MessageBinding
    fun onJoinMic(msg: GainMikeSuccMsg){
        micButton?.visibility= View.VISIBLE
    }
    @MessageBinding
    fun onLeaveMic(msg: QuiteMikeSuccMsg){
        micButton?.visibility= View.GONE
    }
    @MessageBinding
    fun onFlowerReceiver(msg: FlowerMessageEvent){
        // Types 1 to 3 carry a flower result where result 0 means success; type 4 carries the
        // flower timer's tick count.
        when(msg.type){
            1,2,3->{
                 if(msg.result==0){
                    // The count shown on the button is read from IFlowerService, not from the
                    // message.
                    giftButton?.updateFlowerNumber(ServiceManager.getService(IFlowerService::class.java)?.flowerCount()!!)
                     if(2==msg.type){
                         ToastUtil.show("恭喜您获得1朵花")
                     }
                    if(3==msg.type)ToastUtil.show("送花成功")
                }else{
                    // Only a failed type-3 message with a count of exactly 0 shows a hint. Other
                    // failures are silent.
                    if(3==msg.type&&ServiceManager.getService(IFlowerService::class.java)?.flowerCount()==0){
                        ToastUtil.show("你还没有花哦~快去歌房逛一圈拿花吧")
                    }

                }
            }
            4->{
                // For type 4, elapsedTicks is passed through so the gift button can decide whether
                // to show its join-channel tip.
                giftButton?.needShowJoinChannelTip(msg.elapsedTicks)
            }
        }
    }
    @MessageBinding
    fun onBottomBarRecevice(message: BottomButtonBarEvent) {
        when(message.type){
            BottomButtonBarEvenType.share->{
                val roomId = ServiceManager.getService(IRoomApiService::class.java)?.getCurrentRoomId()
                val uid: Long? = ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid()
                // On the first share, the info is fetched asynchronously and cached, and the
                // dialog opens in the callback. If roomId or uid is null, nothing happens. Later
                // shares use the cached info at once.
                if(shareInfo==null)roomId?.let {
                    uid?.let {
                        ServiceManager.getService(IShareInfoService::class.java)?.queryShareInfo(roomId=roomId,uid = uid){
                            shareInfo=it
                            showShareDialog(uid)
                        }
                    }
                    }else
                    showShareDialog(uid)
            }
            BottomButtonBarEvenType.saveSongDialog->{
                // The event data must be a Long, or this cast throws.
                val id = message.data as Long;
                currentTempRecordId = id
                // While paused, only the latest record id is kept. Two save events during one
                // pause show a single dialog, for the second id.
                if (!isPause) {
                    showConfirmDialog(id)
                } else {
                    needSaveDialog = true
                }
            }
        }

    }

    private fun showShareDialog(uid: Long?){
        // context must be a FragmentActivity. This dialog uses the activity's framework
        // fragmentManager, not fragmentMgr.
        val activity=context as FragmentActivity
        val manager=activity.fragmentManager
        val roomId = ServiceManager.getService(IRoomApiService::class.java)?.getCurrentRoomId()
        // For example, prefix "p", room 5 and uid 7 give "p?roomid=5&uid=7".
        val targetUrl=shareInfo?.shareUrlPrefix+"?roomid="+roomId+"&uid="+uid
        // Name and bulletin arrive base64-encoded. The decoded bytes become strings with
        // String(bytes), which uses the platform default charset.
        val roomName = EncodeUtils.base64Decode(shareInfo?.name)
        val bulletin = EncodeUtils.base64Decode(shareInfo?.bulletin)

        // The share dialog opens only when the decoded room name is non-empty.
        if(roomName.isNotEmpty()) {//此处做了拦截
            ServiceManager.getService(IShareService::class.java)?.run {
                showDialog(manager,String(roomName),String(bulletin),targetUrl,shareInfo?.cover,null)
            }
        }

    }

    private fun showConfirmDialog(recordId: Long){
        var alertDialog= SweetConfirmAlert()
            .title("保存歌曲")
            .content("您已唱完这首歌，需要保存下来让更多人听到吗？")
            .cancelText("取消")
            .confirmText("保存")
            .onConfirm{
                // saveRecord is subscribed on the io scheduler. Success goes to SaveStateConsumer
                // and failure to ErrorConsumer, both shared instances.
                RoomMvCenter.KtvRecordManager.saveRecord(recordId)?.subscribeOn(Schedulers.io())?.subscribe(SaveStateConsumer.instance,
                    ErrorConsumer.instance)
            }

        alertDialog?.show(context as FragmentActivity)
    }
}
