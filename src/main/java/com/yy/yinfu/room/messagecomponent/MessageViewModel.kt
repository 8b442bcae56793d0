/*
 * Shows room chat messages. Entries arriving on the Sly bus are prepared on an io thread and put
 * in a bounded queue. A main-thread handler then publishes one entry every 250 ms to
 * messageLiveData until the queue is empty. The scheduled flag keeps only one drain chain pending,
 * and leaving the room empties the queue and cancels the chain. System notices and room bulletins
 * skip the queue and are set on the LiveData at once.
 */
package com.yy.yinfu.room.messagecomponent

import android.annotation.SuppressLint
import android.app.Application
import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import com.yy.yinfu.login.api.IUserLoginInfoService
import com.yy.yinfu.room.R
import com.yy.yinfu.room.api.entry.MessageEntry
import com.yy.yinfu.room.api.entry.MessageType
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.KMember
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.biz.RoomLifeCycleViewModel
import com.yy.yinfu.uilib.widget.AlignImageSpan
import com.yy.yinfu.usercenter.api.IUserInfoService
import com.yy.yinfu.usercenter.api.model.UserInfoModel
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ArrayBlockingQueue
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.core.service.ServiceManager
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.StringUtils
import tv.athena.util.common.DimensUtils

/**
 * @Description: 消息组件
 */

class MessageViewModel(app: Application) : RoomLifeCycleViewModel(app) {

    companion object {
        /**
         * Callback passed to getUserInfo for joining members; it only logs the nickname, and only
         * when a non-null model comes back.
         */
        private val MemberJoinUserInfoHandler = { userInfo: UserInfoModel? ->
            if (userInfo != null) {
                KLog.info("MessageViewModel", "MemberJoinUserInfoHandler===${userInfo.nickName}")
            }
        }
    }

    /**
     * True while a drain callback is pending on mainHandler; scheduleDrain, the drain task and
     * clearMessages all read and write it on the handler's thread.
     */
    private var scheduled = false

    /**
     * 待发布的消息队列
     */
    private val pendingMessages = ArrayBlockingQueue<MessageEntry.Entry>(500)

    /**
     * 消息即将发布
     */
    val messageLiveData = MutableLiveData<MessageEntry.Entry>()

    /**
     * The drain runs on the looper of the thread that built this object and calls setValue, so the
     * view model is expected to be created on the main thread.
     */
    private val mainHandler = Handler(Looper.myLooper())

    init {
        // Registers the @MessageBinding receiver below; onViewModelDestroy undoes this with
        // unSubscribe.
        Sly.instance.subscribe(this)
    }

    private var flowerSize = DimensUtils.dpToPx(16.0F)

    override fun onMemberJoin(fellow: List<KMember>) {
        super.onMemberJoin(fellow)
        for (member in fellow) {
            val mine = ServiceManager.getService(IUserLoginInfoService::class.java)?.getUid()
            // The logged-in user's own uid is skipped, so only other members' joins trigger a
            // lookup.
            if (member.uid != mine!!) {
                KLog.info("MessageViewModel", "onMemberJoin")
                ServiceManager.getService(IUserInfoService::class.java)?.getUserInfo(member.uid, MemberJoinUserInfoHandler)
            }
        }
    }

    override fun onMemberKicked(admin: KMember, fellow: KMember, reason: String) {
        super.onMemberKicked(admin, fellow, reason)
        //通知踢人
        ServiceManager.getService(IUserInfoService::class.java)?.getUserInfo(admin.uid) { adminInfo: UserInfoModel? ->
            val entry = MessageEntry.Entry().apply {
                type = MessageType.KickOutRoom
                uid = adminInfo?.uid ?: admin.uid
                extras["beKickedUid"] = fellow.uid.toString()
                nickName = adminInfo?.nickName ?: ""
            }
            //被踢人的昵称
            ServiceManager.getService(IUserInfoService::class.java)?.getUserInfo(fellow.uid) { fellowInfo: UserInfoModel? ->
                entry.extras["KickOutRoomNickKey"] = fellowInfo?.nickName ?: ""
                // Goes back onto Sly, where subscribers of MessageEntry.Entry, this view model's
                // receiver included, pick it up.
                Sly.instance.postMessage(entry)
            }
        }
    }

    override fun onLeaveRoom(roomId: Long) {
        // Messages still queued for the old room are discarded.
        clearMessages()
    }

    override fun onViewModelDestroy() {
        super.onViewModelDestroy()
        Sly.instance.unSubscribe(this)
        // Cancels any pending drain so nothing is published after destroy.
        mainHandler.removeCallbacksAndMessages(null)
    }

    @SuppressLint("CheckResult")
    @MessageBinding
    fun onMessageViewModelReceiver(entry: MessageEntry.Entry) {
        // The entry is queued on the io thread before scheduleDrain runs on the main thread, so
        // the drain always finds it.
        val disposable = Observable.create(ObservableOnSubscribe<MessageEntry.Entry> {
            entry.prepare()
            if (entry.type == MessageType.Flower) {
                val text = entry.spannable.toString()
                // The cast requires prepare to leave a SpannableStringBuilder in spannable for
                // Flower entries.
                entry.spannable = applyFlowerSpan(text, "[flower]", entry.spannable as SpannableStringBuilder)
            }
            pendingMessages.put(entry)
            it.onNext(entry)
            it.onComplete()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    scheduleDrain()
                }
        compositeDisposable?.add(disposable)
    }

    private fun scheduleDrain() {
        // If three entries arrive within 250 ms, the first sets the flag and posts the task, and
        // the other two find it set. They are published at 250, 500 and 750 ms, and at 1000 ms the
        // empty queue clears the flag.
        if (!scheduled) {
            scheduled = true
            mainHandler.postDelayed(drainTask, 250L)
        }
    }

    private fun clearMessages() {
        pendingMessages.clear()
        // Drops any posted drain callback so nothing still queued gets published, and lets the
        // next message schedule a new drain.
        mainHandler.removeCallbacksAndMessages(null)
        scheduled = false
    }


    private fun publishMessage(entry: MessageEntry.Entry) {
        messageLiveData.setValue(entry)
    }

    /**
     * 每隔250ms从队列取出一条消息发布，队列为空时停止
     */
    private inner class MessageDrainRunnable : Runnable {
        override fun run() {
            if (pendingMessages.size > 0) {
                // take does not block here, since the size was checked just before on the same
                // thread that removes entries.
                val entry = pendingMessages.take()
                publishMessage(entry)
                mainHandler.postDelayed(this, 250)
            } else {
                scheduled = false
            }
        }
    }

    private val drainTask = MessageDrainRunnable()

    fun postSystemMessage() {
        var data = MessageEntry.Entry()
        data.type = MessageType.System
        // Published at once, bypassing the queue and its 250 ms spacing.
        data.content = "系统公告：上麦唱歌时请带上耳机可以避免回音让歌声更清晰。"
        data.prepare()
        messageLiveData.setValue(data)
    }

    fun getCurrentRoom(): KRoomInfo? {
        return ServiceManager.getService(IRoomApiService::class.java)?.getCurrentRoom()
    }

    fun onRoomInfoReady() {
        KLog.debug("MessageViewModel", "onRoomInfo")
        getCurrentRoom()?.let {
            val bulletin = it.bulletin
            // An empty bulletin produces no message; a non-empty one is trimmed and filtered
            // before the prefix is added.
            if (bulletin.isNotEmpty()) {
                var data = MessageEntry.Entry()
                data.type = MessageType.System
                data.content = "房间公告：" + StringUtils.filterText(bulletin.trim())
                data.prepare()
                messageLiveData.setValue(data)
            }
        }
    }

    private fun applyFlowerSpan(text: String, key: String, builder: SpannableStringBuilder): SpannableStringBuilder {
        // Only the first occurrence of the key gets the icon; the span covers exactly the key's
        // characters, drawn as a flowerSize square.
        val index = text.indexOf(key, 0, false)
        val drawable = AppContext.get().resources.getDrawable(R.drawable.message_flower_ic).apply {
            setBounds(0, 0, flowerSize, flowerSize)
        }
        builder.run {
            setSpan(AlignImageSpan(drawable, 2), index, index + key.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return builder
    }
}
