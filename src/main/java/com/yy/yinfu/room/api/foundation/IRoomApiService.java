/*
 * The room API the app codes against, for the room the user is in and for rooms by id. Its
 * operations answer either through IRoomCallback objects or through Kotlin Function2 blocks; Java
 * code passing such a block must return Unit.INSTANCE from it. The getters read the current room
 * at call time. Listeners of the two kinds are added and removed in pairs through the register and
 * unRegister methods.
 */
package com.yy.yinfu.room.api.foundation;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The room the user is in, and the calls on rooms. Callers read its getters both as getX() and as
 * properties, so it is declared in Java.
 */
public interface IRoomApiService {
    /**
     * password carries the room's password where one is needed; code -2 on callback signals that
     * it is needed.
     */
    void join(long roomId, IRoomCallback.JoinRoomCallback callback, String password);

    void leave(long roomId, IRoomCallback.Action<Long> callback);

    void createRoom(String subject, String description, KRoomInfo roomInfo, IRoomCallback.Action<KRoomInfo> callback);

    void deleteRoom(long roomId, IRoomCallback.Action<Long> callback);

    void addRole(long roomId, long uid, String role, IRoomCallback.Action<KMember> callback);

    void removeRole(long roomId, long uid, String role, IRoomCallback.Action<Long> callback);

    /**
     * count and page choose the slice of members fetched.
     */
    void fetchMembers(long roomId, int count, int page, IRoomCallback.Action<List<KMember>> callback);

    void fetchRoleMembers(long roomId, boolean isOnline, IRoomCallback.Action<List<KMember>> callback);

    KRoomInfo getCurrentRoom();

    long getCurrentRoomId();

    long getRoomOwner();

    /**
     * block takes an Integer first and the fetched value second, like the other query methods.
     */
    void queryRoomInfo(long roomId, Function2<Integer, KRoomInfo, Unit> block);

    void queryRoomStatus(long roomId, Function2<Integer, KRoomStatus, Unit> block);

    void queryRoomAllInfo(long roomId, Function2<Integer, KRoom, Unit> block);

    /**
     * This returns at once, unlike queryRoomStatus; RoomTemplateViewModel treats its result as
     * possibly null.
     */
    KRoomStatus getRoomStatus(long roomId);

    void changeRoomInfo(long roomId, KRoomInfo extra, IRoomCallback.Action<Integer> callback);

    void kickMember(long roomId, long uid, String extra, Function2<Integer, String, Unit> block);

    void closeRoom(long roomId, Function2<Integer, Long, Unit> block);

    void minimizeRoom(long roomId);

    /**
     * Each register call is paired with its unRegister call on the same listener.
     */
    void registerRoomLifeCycle(IRoomLifeCycle listener);

    void unRegisterRoomLifeCycle(IRoomLifeCycle listener);

    void registerRoomEvent(IRoomEvent listener);

    void unRegisterRoomEvent(IRoomEvent listener);

    /** The user's way into and out of rooms. */
    interface IRoomLifeCycle {
        /**
         * Every method here has an empty default, so a listener overrides only the moments it
         * needs.
         */
        default void onJoinRoom(KRoomInfo roomInfo) {
        }

        default void onLeaveRoom(long roomId) {
        }

        default void onRoomCreate(KRoomInfo roomInfo) {
        }

        default void onRoomDismiss(long roomId) {
        }
    }

    /** What happens in the room the user is in. */
    interface IRoomEvent {
        default void onMemberJoin(List<KMember> fellow) {
        }

        default void onMemberLeave(List<KMember> fellow) {
        }

        default void onMemberCount(int count) {
        }

        /**
         * For room chat lines, chat is the JSON text a RoomMessage built, and setText reads it
         * back.
         */
        default void onTextChat(KMember fellow, String chat, Map<String, String> chatProps, Map<String, String> extProps) {
        }

        default void onRoleRemoved(String role, KMember admin, KMember fellow) {
        }

        default void onRoleAdded(String role, KMember admin, KMember fellow) {
        }

        default void onMemberKicked(KMember admin, KMember fellow, String reason) {
        }

        default void onDeleteChatRoom(long roomId, KMember fellow) {
        }

        /**
         * Two overloads: KRoom brings the room's status along with its info, and KRoomInfo brings
         * the info alone.
         */
        default void onRoomInfo(KRoom room) {
        }

        default void onRoomInfo(KRoomInfo info) {
        }

        /** action "mode": the room's info changed (isChange when its mic mode did); "dimiss": the room was closed. */
        default void onRoomAttrChangeNotify(String action, boolean isChange, KRoomInfo info) {
        }
    }
}
