/*
 * Drives the IM SDK end to end under Robolectric against the local servers held in StandIns. Each
 * test inits CIM, opens it for a fresh Me, and records chat-room listener callbacks as strings in
 * events, which saw polls for. Every asynchronous call goes through Done, which done, ok and
 * failed wrap to pump the main looper and then assert success or failure. The tests cover the
 * chat-room lifecycle, the password challenge with error codes, and users and the blacklist across
 * a reopen.
 */
package com.yy.cim

import com.yy.cim.builtin.ServiceChannel
import com.yy.cim.builtin.TextChatMessage
import com.yy.cim.chatroom.Challenges
import com.yy.cim.chatroom.ChatRoomInfo
import com.yy.cim.chatroom.ChatRoomService
import com.yy.cim.chatroom.ChatRoomService.EBasicInfoType
import com.yy.cim.id.ChatRoom
import com.yy.cim.id.Fellow
import com.yy.cim.id.Me
import com.yy.cim.services.BlacklistService
import com.yy.cim.services.UserService
import com.yy.cim.services.chat.ChatService
import com.yy.cim.shared.log.LogcatLogger
import com.yy.platform.baseservice.ResponseCallbacks
import com.yy.platform.baseservice.YYServiceCore
import com.yy.platform.baseservice.requests.ProfileRequest
import com.yy.yinfu.StandIns
import com.yy.yinfu.StandIns.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The IM SDK as the app joins it (over the app's own long connection), against the chat-room stand-in. */
@RunWith(RobolectricTestRunner::class)
class CIMTest {

    /** Waits for one completion and keeps what it got. */
    class Done<T> : CIM.ArgCompletion<T>, Challenges.JoiningCompletion {
        /**
         * Set by every callback, so waiting on it ends on success, failure or a password challenge
         * alike.
         */
        var finished = false
        var value: T? = null
        var error: CIM.Error? = null
        var challenge: Challenges.Password? = null

        /**
         * Keeps the argument for ok to return; the no-argument onSuccess leaves value null.
         */
        override fun onSuccess(arg: T) = run { value = arg; finished = true }
        override fun onSuccess() = run { finished = true }
        override fun onFailed(error: CIM.Error) = run { this.error = error; finished = true }
        /**
         * No test sets up an app challenge, so receiving one fails the test at once.
         */
        override fun onReceiveChallenge(challenge: Challenges.AppChallenge) = throw AssertionError("no app challenge")
        /**
         * Marks the wait finished, so done returns with the challenge set instead of timing out.
         */
        override fun onReceiveChallenge(challenge: Challenges.Password) = run { this.challenge = challenge; finished = true }
    }

    companion object {
        /**
         * Each test instance pre-increments this counter, so the first gets 700001 and later
         * instances count up while the class stays loaded.
         */
        var lastUid = 700000L

        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            // Reading server forces StandIns to initialize, which starts the servers and sets the
            // address properties before any test runs.
            StandIns.server
        }
    }

    /**
     * The HashSet argument is passed through as given.
     */
    private val me = Me(++lastUid, HashSet())
    /**
     * A getter rather than a stored value, so each use asks CIM for the service in effect after
     * any init or reopen.
     */
    private val rooms get() = CIM.getService(ChatRoomService::class.java)
    private val events = mutableListOf<String>()

    /**
     * Formats each callback into a string such as "join [4242]" or "admin+ 4242"; the tests match
     * these exact texts.
     */
    private val listener = object : ChatRoomService.ChatRoomChangeListener {
        override fun onMemberJoin(chatRoom: ChatRoom, fellow: List<Fellow>) = record("join ${fellow.map { it.id }}")
        override fun onMemberLeave(chatRoom: ChatRoom, fellow: List<Fellow>) = record("leave ${fellow.map { it.id }}")
        override fun onMemberKicked(chatRoom: ChatRoom, operator: Fellow, kickedFellow: Fellow, reason: String) =
            record("kicked ${kickedFellow.id} by ${operator.id}: $reason")
        override fun onBasicInfoChanged(chatRoom: ChatRoom, propInfo: Map<EBasicInfoType, String>) = record("info $propInfo")
        override fun onRoleAdded(chatRoom: ChatRoom, role: String, operator: Fellow, addedFellow: Fellow) = record("$role+ ${addedFellow.id}")
        override fun onRoleRemoved(chatRoom: ChatRoom, role: String, operator: Fellow, removedFellow: Fellow) = record("$role- ${removedFellow.id}")
        override fun onTextChat(chatRoom: ChatRoom, fromWho: Fellow, content: String, query: Map<String, String>?, extendInfo: Map<String, String>?) =
            record("text ${fromWho.id}: $content")
        override fun onDeleteChatRoom(chatRoom: ChatRoom, operator: Fellow) = record("deleted ${chatRoom.id} by ${operator.id}")
        override fun onMemberCount(chatRoom: ChatRoom, count: Int) = record("count $count")
    }

    /**
     * events grows for the whole test and is never cleared.
     */
    private fun record(event: String) {
        events += event
    }

    /**
     * Waits until the exact string is present, so an event recorded before the call also satisfies
     * it.
     */
    private fun saw(event: String) = waitFor(event) { event in events }

    /**
     * Hands a fresh Done to call, then pumps the main looper until one of its callbacks fires.
     */
    private fun <T> done(what: String, call: (Done<T>) -> Unit): Done<T> = Done<T>().also { call(it); waitFor(what) { it.finished } }

    /**
     * Fails with the error in the message when one came back; otherwise returns the value, which
     * is null for calls without an argument.
     */
    private fun <T> ok(what: String, call: (Done<T>) -> Unit): T? = done(what, call).run { assertNull("$what: $error", error); value }

    /**
     * Asserts that the call failed and returns its error.
     */
    private fun <T> failed(what: String, call: (Done<T>) -> Unit): CIM.Error = done(what, call).error.also { assertNotNull(what, it) }!!

    private fun open() {
        // open's completion takes no argument, hence the Any type and the ignored value.
        ok<Any>("open") { CIM.open(me, CIM.Environment("test", "2", "shenzhen", CIM.Message.FetchStrategy.Continuously), it) }
    }

    @Before
    fun initAndOpen() {
        // Waits for this test's connection before CIM.init, so the SDK starts on a live channel.
        StandIns.connected()
        // The ServiceChannel in DelegateMode sends the SDK's traffic over the app's connection, as
        // the class comment says.
        CIM.init(RuntimeEnvironment.getApplication(), 0L, LogcatLogger("CIM"), ServiceChannel(ServiceChannel.DelegateMode()))
        open()
        // Registered only after open succeeds.
        rooms.addListener(listener)
    }

    @After
    fun close() = CIM.close()

    /**
     * The name and MaxUser value set here are what fetchBasicInfo must return later.
     */
    private fun create(): ChatRoom = ok<ChatRoom>("create") { rooms.createChatRoom("Night songs", mapOf(EBasicInfoType.MaxUser to "8"), it) }!!

    /**
     * Fetches the first page of up to 10 members from offset 0 and keeps only their ids.
     */
    private fun members(room: ChatRoom) = ok<List<Fellow>>("members") { rooms.fetchMembers(room, 10, 0, it) }!!.map { it.id }

    @Test
    fun roomMembersRolesInfoTextKickAndDelete() {
        val room = create()
        ok<Any>("join") { rooms.join(room, it) }
        // Server-side join of user 4242, which the SDK should announce to the listener.
        StandIns.chatRooms.join(room.id, 4242, null)
        saw("join [4242]")
        // Two members are now in the room: me and 4242.
        saw("count 2")
        // Members come back in join order, with the creator first.
        assertEquals(listOf(me.id, 4242L), members(room))

        ok<ChatRoom>("add role") { rooms.addRole(room, Fellow(4242), ChatRoomService.DefaultRoleType.admin, it) }
        saw("admin+ 4242")
        // The boolean argument is passed as given; the creator appears under "owner" without being
        // added.
        val roles = ok<Map<String, List<Fellow>>>("roles") { rooms.fetchRoleMembers(room, true, it) }!!
        assertEquals(mapOf("owner" to listOf(me.id), "admin" to listOf(4242L)), roles.mapValues { e -> e.value.map { it.id } })

        ok<Any>("change info") { rooms.changeBasicInfo(room, mapOf(EBasicInfoType.Bulletin to "sing along"), it) }
        // Only the changed key appears in the event's map.
        saw("info {Bulletin=sing along}")
        val info = ok<ChatRoomInfo>("info") { rooms.fetchBasicInfo(room, it) }!!
        // name and maxUser keep the values from create, and bulletin holds the change.
        assertEquals(listOf("Night songs", "sing along", "8"), listOf(info.name, info.bulletin, info.maxUser))

        // Setting the receiver to the room sends the text to the room, so it comes back as
        // onTextChat from me.
        val text = TextChatMessage("hello room").apply { receiver = room }
        ok<Any>("send text") { CIM.getService(ChatService::class.java).send(text, it) }
        saw("text ${me.id}: hello room")

        ok<ChatRoom>("kick") { rooms.kick(room, Fellow(4242), "too loud", it) }
        saw("kicked 4242 by ${me.id}: too loud")
        // After the kick, only the owner remains.
        assertEquals(listOf(me.id), members(room))

        // delete completes with the same room it was given.
        assertEquals(room, ok<ChatRoom>("delete") { rooms.deleteChatRoom(room, it) })
        saw("deleted ${room.id} by ${me.id}")
        // Leaving a deleted room fails with code 1, the same code as joining a missing room below.
        assertEquals(1, failed<ChatRoom>("leave a deleted room") { rooms.leave(room, it) }.code)
    }

    @Test
    fun passwordChallengeAndRefusals() {
        val room = create()
        // Setting a password on the server's room makes the next join answer with a Password
        // challenge instead of success.
        StandIns.accounts.chatRooms[room.id]!!.props["password"] = "1234"
        // Uses done rather than ok, because a challenge ends the wait without an error or a value.
        val challenge = done<Any>("join") { rooms.join(room, it) }.challenge!!
        assertEquals(0x0bbe, failed<Any>("wrong password") { rooms.respondChallenge(challenge, "4321", it) }.code)
        ok<Any>("right password") { rooms.respondChallenge(challenge, "1234", it) }
        // After the correct password, the member list still holds only me.
        assertEquals(listOf(me.id), members(room))

        // The owner cannot be kicked; that fails with code 2.
        assertEquals(2, failed<ChatRoom>("kick the owner") { rooms.kick(room, Fellow(me.id), null, it) }.code)
        assertEquals(1, failed<Any>("join a missing room") { rooms.join(ChatRoom(99), it) }.code)
        val toUser = TextChatMessage("hi").apply { receiver = Fellow(5) }
        // A text whose receiver is a Fellow rather than a room fails with code 1001 here.
        assertEquals(1001, failed<Any>("text to a user") { CIM.getService(ChatService::class.java).send(toUser, it) }.code)
    }

    @Test
    fun blacklistAndUsers() {
        val users = CIM.getService(UserService::class.java)
        // acquireUser returns the very Me object for the user's own id, null for 0, and an equal
        // Fellow for any other id.
        assertSame(me, users.acquireUser(me.id))
        assertNull(users.acquireUser(0))
        assertEquals(Fellow(5), users.acquireUser(5))

        val blacklist = CIM.getService(BlacklistService::class.java)
        val seen = mutableListOf<String>()
        blacklist.addListener(object : BlacklistService.BlacklistListener {
            override fun onBlockFellow(fellow: Fellow) = run { seen += "block ${fellow.id}" }
            override fun onUnblockFellow(fellow: Fellow) = run { seen += "unblock ${fellow.id}" }
            override fun onUpdateBlacklist(blacklist: List<Fellow>) = Unit
            override fun onBlockedByFellow(fellow: Fellow) = run { seen += "blocked by ${fellow.id}" }
            override fun onUnblockedByFellow(fellow: Fellow) = Unit
        })
        ok<Any>("block") { blacklist.block(Fellow(42), it) }
        // Blocking oneself fails with 4000 and fires no listener event, as the seen check further
        // down confirms.
        assertEquals(4000, failed<Any>("block myself") { blacklist.block(Fellow(me.id), it) }.code)
        // After a close and reopen, the blacklist is read back from the server, not from memory.
        CIM.close()
        open()
        assertEquals("kept by the server", listOf(Fellow(42)), blacklist.blackList())
        ok<Any>("unblock") { blacklist.unblock(Fellow(42), it) }
        // Only the successful block and unblock reached the listener.
        assertEquals(listOf("block 42", "unblock 42"), seen)
        assertEquals(emptyList<Fellow>(), blacklist.blackList())

        // the app's login binds the connection; another user's block then comes through the message queue
        var bound = false
        // Binds the app's connection to this user with an empty byte array; a failure throws and
        // ends the test.
        YYServiceCore.getInstance().bind(me.id, ByteArray(0), object : ResponseCallbacks.ResponseCallback<ProfileRequest.ProfileResponse> {
            override fun onSuccess(requestId: Int, resp: ProfileRequest.ProfileResponse) = run { bound = true }
            override fun onFail(requestId: Int, sdkRes: Int, srvRes: Int, e: Exception) = throw AssertionError(e)
        })
        // The server can push another user's block to this user only once the bind succeeds.
        waitFor("bind") { bound }
        // User 43 blocks me on the server; this must arrive as onBlockedByFellow.
        StandIns.chatRooms.block(43, me.id)
        waitFor("blocked by 43") { "blocked by 43" in seen }
    }
}
