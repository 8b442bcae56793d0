/*
 * Maps the app's room service onto the IM SDK's chat rooms. provide() hands out a ChatRoomApi,
 * which tracks the joined room in room. Joining sets it and starts listening to the chat room;
 * leaving, the user's kick or the room's deletion clear it; and info queries and info-change
 * events refresh it. props() splits room info into chat room props plus a JSON app extra, and
 * roomInfo() puts it back together. Member counts are cached per room for getRoomStatus.
 */
package com.yy.yinfu.room.foundation.impl

import com.google.gson.Gson
import com.yy.cim.CIM
import com.yy.cim.chatroom.Challenges
import com.yy.cim.chatroom.ChatRoomInfo
import com.yy.cim.chatroom.ChatRoomService
import com.yy.cim.chatroom.ChatRoomService.EBasicInfoType
import com.yy.cim.id.ChatRoom
import com.yy.cim.id.Fellow
import com.yy.yinfu.room.api.foundation.IRoomApiService
import com.yy.yinfu.room.api.foundation.IRoomCallback
import com.yy.yinfu.room.api.foundation.KMember
import com.yy.yinfu.room.api.foundation.KRoom
import com.yy.yinfu.room.api.foundation.KRoomInfo
import com.yy.yinfu.room.api.foundation.KRoomStatus

/** The rooms' backend: the IM SDK's chat rooms. */
object RoomApiProvider {
    /**
     * Each call makes a new ChatRoomApi with its own room, caches and listener lists.
     */
    fun provide(): Any = ChatRoomApi()
}

/**
 * The room calls over the IM SDK's chat rooms. A room's title, description and bulletin are its
 * chat room's; the rest of its info (number, mic mode, cover, status, creation time...) is kept as
 * JSON in the chat room's app extra. The events of the room the user is in go to the registered
 * listeners.
 */
private class ChatRoomApi : IRoomApiService, ChatRoomService.ChatRoomChangeListener {
    /** The room the user is in; null once out of it (left, kicked, or the room closed). */
    private var room: KRoomInfo? = null
    /**
     * Member counts by room id, written by queryRoomStatus and onMemberCount; getRoomStatus reads
     * only this cache.
     */
    private val statuses = mutableMapOf<Long, KRoomStatus>()
    /**
     * A lifecycle listener added twice is told twice, while events keeps each listener once.
     */
    private val lifeCycles = mutableListOf<IRoomApiService.IRoomLifeCycle>()
    private val events = mutableListOf<IRoomApiService.IRoomEvent>()

    /**
     * Looked up on every call rather than held.
     */
    private fun rooms() = CIM.getService(ChatRoomService::class.java)

    /** A completion of a chat-room call: block(0, result) or block(error code, null). */
    private fun <T> done(block: (Int, T?) -> Unit) = object : CIM.ArgCompletion<T> {
        override fun onSuccess(arg: T) = block(0, arg)

        override fun onFailed(error: CIM.Error) = block(error.code, null)
    }

    /**
     * For SDK calls without a result: data() builds the callback's value only on success.
     */
    private fun <T> completed(callback: IRoomCallback.Action<T>, data: () -> T) = object : CIM.Completion {
        override fun onSuccess() = callback.onSuccess(data())

        override fun onFailed(error: CIM.Error) = callback.onError(error.code, error.desc)
    }

    /**
     * For SDK calls with a result: data turns the SDK's value into the callback's, and a failure
     * passes the SDK's code and description through unchanged.
     */
    private fun <A, T> action(callback: IRoomCallback.Action<T>, data: (A) -> T) = object : CIM.ArgCompletion<A> {
        override fun onSuccess(arg: A) = callback.onSuccess(data(arg))

        override fun onFailed(error: CIM.Error) = callback.onError(error.code, error.desc)
    }

    override fun join(roomId: Long, callback: IRoomCallback.JoinRoomCallback, password: String?) {
        // Shared by the direct join and the password answer, so both end the same way.
        val joined = object : CIM.Completion {
            // The join only completes once the room's info and member count are fetched; if either
            // fetch fails, the callback gets that error and room stays null although the SDK join
            // went through.
            override fun onSuccess() = queryRoomAllInfo(roomId) { code, all ->
                if (all == null) {
                    callback.onError(code, "no info of room $roomId")
                } else {
                    // room is set before the listener is added and before the lifecycle listeners
                    // and the callback run, so all of them see the new room as current.
                    room = all.info
                    rooms().addListener(this@ChatRoomApi)
                    // Iterates a copy, so a listener that unregisters itself during the call does
                    // not disturb the loop.
                    lifeCycles.toList().forEach { it.onJoinRoom(all.info) }
                    callback.onSuccess(all.info)
                }
            }

            override fun onFailed(error: CIM.Error) = callback.onError(error.code, error.desc)
        }
        rooms().join(ChatRoom(roomId), object : Challenges.JoiningCompletion {
            override fun onSuccess() = joined.onSuccess()

            override fun onFailed(error: CIM.Error) = joined.onFailed(error)

            override fun onReceiveChallenge(challenge: Challenges.Password) {
                // Without a password the join ends with NEED_PASSWORD and the challenge is left
                // unanswered.
                if (password.isNullOrEmpty()) {
                    callback.onError(NEED_PASSWORD, "room $roomId asks for its password")
                } else {
                    // The answer's result goes to joined, just as a direct join's would.
                    rooms().respondChallenge(challenge, password, joined)
                }
            }

            override fun onReceiveChallenge(challenge: Challenges.AppChallenge) =
                callback.onError(APP_CHALLENGE, "room $roomId asks for a check the app does not make")
        })
    }

    override fun leave(roomId: Long, callback: IRoomCallback.Action<Long>) {
        if (room?.roomId != roomId) {
            // already out of it: kicked, or the room was closed
            callback.onSuccess(roomId)
            return
        }
        rooms().leave(ChatRoom(roomId), action(callback) { _: ChatRoom ->
            out()
            lifeCycles.toList().forEach { it.onLeaveRoom(roomId) }
            roomId
        })
    }

    /** The user is out of the room; events of the room are no longer told. */
    private fun out() {
        room = null
    }

    override fun createRoom(subject: String, description: String, roomInfo: KRoomInfo?, callback: IRoomCallback.Action<KRoomInfo>) {
        // A given roomInfo is changed in place and becomes the created room's info.
        val info = (roomInfo ?: KRoomInfo()).apply {
            title = subject
            this.description = description
            if (createTime.isEmpty()) {
                // Seconds since the epoch as text, e.g. 1234567 ms gives "1234"; a createTime
                // already set is kept.
                createTime = "${System.currentTimeMillis() / 1000}"
            }
        }
        // props() leaves roomId out of the app extra, so setting the id afterwards only affects
        // the info returned and told to the lifecycle listeners.
        rooms().createChatRoom(subject, props(info), action(callback) { created: ChatRoom ->
            info.roomId = created.id
            lifeCycles.toList().forEach { it.onRoomCreate(info) }
            info
        })
    }

    override fun deleteRoom(roomId: Long, callback: IRoomCallback.Action<Long>) {
        rooms().deleteChatRoom(ChatRoom(roomId), action(callback) { _: ChatRoom -> roomId })
    }

    override fun addRole(roomId: Long, uid: Long, role: String, callback: IRoomCallback.Action<KMember>) {
        rooms().addRole(ChatRoom(roomId), Fellow(uid), role, action(callback) { _: ChatRoom -> KMember(uid, role) })
    }

    override fun removeRole(roomId: Long, uid: Long, role: String, callback: IRoomCallback.Action<Long>) {
        rooms().removeRole(ChatRoom(roomId), Fellow(uid), role, action(callback) { _: ChatRoom -> uid })
    }

    override fun fetchMembers(roomId: Long, count: Int, page: Int, callback: IRoomCallback.Action<List<KMember>>) {
        // page counts from 0: count 20 and page 2 ask for members from offset 40.
        rooms().fetchMembers(ChatRoom(roomId), count, page * count, action(callback) { fellows: List<Fellow> ->
            fellows.map { KMember(it.id) }
        })
    }

    override fun fetchRoleMembers(roomId: Long, isOnline: Boolean, callback: IRoomCallback.Action<List<KMember>>) {
        // One entry per role held: a fellow with two roles appears twice, once with each role.
        rooms().fetchRoleMembers(ChatRoom(roomId), isOnline, action(callback) { roles: Map<String, List<Fellow>> ->
            roles.flatMap { (role, fellows) -> fellows.map { KMember(it.id, role) } }
        })
    }

    override fun getCurrentRoom(): KRoomInfo? = room

    override fun getCurrentRoomId(): Long = room?.roomId ?: 0L

    override fun getRoomOwner(): Long = room?.owuid ?: 0L

    /**
     * Makes two calls in turn: the chat room's basic info, then its role list for the owner. A
     * missing owner yields null with the role call's code, which is 0 when that call succeeded but
     * listed no owner.
     */
    override fun queryRoomInfo(roomId: Long, block: (Int, KRoomInfo?) -> Unit) {
        rooms().fetchBasicInfo(ChatRoom(roomId), done<ChatRoomInfo> { code, info ->
            if (info == null) {
                block(code, null)
                return@done
            }
            rooms().fetchRoleMembers(ChatRoom(roomId), false, done<Map<String, List<Fellow>>> { roleCode, roles ->
                val owner = roles?.get(ChatRoomService.DefaultRoleType.owner)?.firstOrNull()?.id
                if (owner == null) {
                    block(roleCode, null)
                } else {
                    // Replaces the joined room's cached info with the fresh one; answers for other
                    // rooms are not kept.
                    block(0, roomInfo(roomId, info, owner).also { if (roomId == room?.roomId) room = it })
                }
            })
        })
    }

    /**
     * The status's count is the size of the fetched list, and it is cached; on failure nothing is
     * cached and the status is null.
     */
    override fun queryRoomStatus(roomId: Long, block: (Int, KRoomStatus?) -> Unit) {
        // all of the room's members
        rooms().fetchMembers(ChatRoom(roomId), Int.MAX_VALUE, 0, done<List<Fellow>> { code, fellows ->
            block(code, fellows?.let { KRoomStatus(roomId, it.size).also { status -> statuses[roomId] = status } })
        })
    }

    /**
     * The code given is that of the last call made: the info call's if it failed, otherwise the
     * status call's.
     */
    override fun queryRoomAllInfo(roomId: Long, block: (Int, KRoom?) -> Unit) {
        queryRoomInfo(roomId) { code, info ->
            if (info == null) {
                block(code, null)
            } else {
                queryRoomStatus(roomId) { statusCode, status -> block(statusCode, status?.let { KRoom(info, it) }) }
            }
        }
    }

    /**
     * Null until queryRoomStatus or onMemberCount has seen the room.
     */
    override fun getRoomStatus(roomId: Long): KRoomStatus? = statuses[roomId]

    override fun changeRoomInfo(roomId: Long, extra: KRoomInfo, callback: IRoomCallback.Action<Int>) {
        // The map's plus adds the title as Name beside the description, bulletin and app extra, so
        // all four are written; on success the callback gets 0.
        rooms().changeBasicInfo(ChatRoom(roomId), props(extra) + (EBasicInfoType.Name to extra.title), completed(callback) { 0 })
    }

    override fun kickMember(roomId: Long, uid: Long, extra: String, block: (Int, String?) -> Unit) {
        // Only the code reaches block; the string is always null.
        rooms().kick(ChatRoom(roomId), Fellow(uid), extra, done<ChatRoom> { code, _ -> block(code, null) })
    }

    override fun closeRoom(roomId: Long, block: (Int, Long) -> Unit) {
        // Same SDK call as deleteRoom; block gets roomId whatever the code.
        rooms().deleteChatRoom(ChatRoom(roomId), done<ChatRoom> { code, _ -> block(code, roomId) })
    }

    /** The user stays in the chat room: only the room screen goes away. */
    override fun minimizeRoom(roomId: Long) {
    }

    override fun registerRoomLifeCycle(listener: IRoomApiService.IRoomLifeCycle) {
        lifeCycles.add(listener)
    }

    override fun unRegisterRoomLifeCycle(listener: IRoomApiService.IRoomLifeCycle) {
        lifeCycles.remove(listener)
    }

    override fun registerRoomEvent(listener: IRoomApiService.IRoomEvent) {
        // Adding the same listener again has no effect, so it is told once per event.
        if (listener !in events) {
            events.add(listener)
        }
    }

    override fun unRegisterRoomEvent(listener: IRoomApiService.IRoomEvent) {
        events.remove(listener)
    }

    /** The chat room's props for a room's info: its description, bulletin and the rest as app extra. */
    private fun props(info: KRoomInfo): Map<EBasicInfoType, String> {
        val extra = Gson().toJsonTree(info).asJsonObject
        CHAT_ROOM_FIELDS.forEach { extra.remove(it) }
        return mapOf(EBasicInfoType.Description to info.description, EBasicInfoType.Bulletin to info.bulletin,
            EBasicInfoType.AppExtra to extra.toString())
    }

    private fun roomInfo(roomId: Long, info: ChatRoomInfo, owner: Long): KRoomInfo =
        Gson().fromJson(info.appExtra.ifEmpty { "{}" }, KRoomInfo::class.java).apply {
            this.roomId = roomId
            // An info without an explicitId (0) takes the room id as its explicitId.
            if (explicitId == 0L) {
                explicitId = roomId
            }
            title = info.name
            description = info.description
            bulletin = info.bulletin
            owuid = owner
        }

    /** The events of the room the user is in. */
    private fun each(chatRoom: ChatRoom, event: (IRoomApiService.IRoomEvent) -> Unit) {
        if (chatRoom.id == room?.roomId) {
            events.toList().forEach(event)
        }
    }

    override fun onMemberJoin(chatRoom: ChatRoom, fellow: List<Fellow>) = each(chatRoom) { it.onMemberJoin(fellow.map { f -> KMember(f.id) }) }

    override fun onMemberLeave(chatRoom: ChatRoom, fellow: List<Fellow>) = each(chatRoom) { it.onMemberLeave(fellow.map { f -> KMember(f.id) }) }

    override fun onMemberKicked(chatRoom: ChatRoom, operator: Fellow, kickedFellow: Fellow, reason: String) {
        // Checks the room here rather than using each(): out() below clears room, after which
        // each() would deliver nothing.
        if (chatRoom.id != room?.roomId) return
        // Someone else's kick leaves the user's room as it is; with no current fellow (null),
        // nothing matches.
        if (kickedFellow.id == CIM.me()?.id) {
            // out first: a listener leaving the room at once finds the user out of it already
            out()
        }
        events.toList().forEach { it.onMemberKicked(KMember(operator.id), KMember(kickedFellow.id), reason) }
    }

    override fun onBasicInfoChanged(chatRoom: ChatRoom, propInfo: Map<EBasicInfoType, String>) {
        // Only the joined room's info can be rebuilt; with no joined room the event is dropped.
        val old = room ?: return
        // Keys missing from the event keep the old values, and a missing app extra is rebuilt from
        // the old info via props(). So changing only the bulletin keeps the mic mode and the rest.
        val changed = roomInfo(old.roomId, ChatRoomInfo(propInfo[EBasicInfoType.Name] ?: old.title,
            propInfo[EBasicInfoType.Description] ?: old.description, propInfo[EBasicInfoType.Bulletin] ?: old.bulletin, "",
            propInfo[EBasicInfoType.AppExtra] ?: props(old).getValue(EBasicInfoType.AppExtra)), old.owuid)
        each(chatRoom) {
            it.onRoomInfo(changed)
            // Sent on every change; the flag is true only when micMode differs, e.g. 1 to 2.
            it.onRoomAttrChangeNotify("mode", changed.micMode != old.micMode, changed)
        }
        // Both each() above and this test require the event's room to be the joined one; for
        // another room, changed is built and then dropped.
        if (chatRoom.id == old.roomId) {
            room = changed
        }
    }

    override fun onRoleAdded(chatRoom: ChatRoom, role: String, operator: Fellow, addedFellow: Fellow) =
        each(chatRoom) { it.onRoleAdded(role, KMember(operator.id), KMember(addedFellow.id, role)) }

    override fun onRoleRemoved(chatRoom: ChatRoom, role: String, operator: Fellow, removedFellow: Fellow) =
        each(chatRoom) { it.onRoleRemoved(role, KMember(operator.id), KMember(removedFellow.id)) }

    override fun onTextChat(chatRoom: ChatRoom, fromWho: Fellow, content: String, query: Map<String, String>?, extendInfo: Map<String, String>?) =
        each(chatRoom) { it.onTextChat(KMember(fromWho.id), content, query, extendInfo) }

    override fun onDeleteChatRoom(chatRoom: ChatRoom, operator: Fellow) {
        // Same order as a kick: the room is taken and cleared first, then every listener is told
        // directly, since each() would now skip them.
        val closed = room?.takeIf { it.roomId == chatRoom.id } ?: return
        out()
        events.toList().forEach {
            it.onDeleteChatRoom(closed.roomId, KMember(operator.id))
            // The key "dimiss" is passed as written, with flag true and the closed room's last
            // info.
            it.onRoomAttrChangeNotify("dimiss", true, closed)
        }
    }

    override fun onMemberCount(chatRoom: ChatRoom, count: Int) {
        // Cached for any room, joined or not; listeners only hear the joined room's count.
        statuses[chatRoom.id] = KRoomStatus(chatRoom.id, count)
        each(chatRoom) { it.onMemberCount(count) }
    }

    companion object {
        /** The join's error code that asks for the room's password. */
        const val NEED_PASSWORD = -2
        /**
         * The join's error when the room asks for an app challenge, which join always refuses.
         */
        const val APP_CHALLENGE = -3
        /**
         * Fields the chat room keeps itself (title, description, bulletin) or that are filled on
         * reading (roomId, owuid); they must be KRoomInfo's JSON names for props() to remove them.
         */
        private val CHAT_ROOM_FIELDS = listOf("roomId", "title", "description", "bulletin", "owuid")
    }
}
