/*
 * Defines each chat-room message as a plain object with public fields, a fixed uri and a
 * marshall/unmarshall pair built on Pack and Unpack. Requests use uris 1 to 12, replies 101 to
 * 105, and broadcasts larger values. Every Uint field must be set before marshall, because Pack
 * reads its value and a null field throws NullPointerException. Map and list fields start empty,
 * and unmarshall replaces them with the new collections it reads.
 */
package com.yy.cim.chatroom._internals.proto;

import com.yy.cim.chatroom._internals.packet.Marshallable;
import com.yy.cim.chatroom._internals.packet.Pack;
import com.yy.cim.chatroom._internals.packet.Uint16;
import com.yy.cim.chatroom._internals.packet.Uint32;
import com.yy.cim.chatroom._internals.packet.Uint64;
import com.yy.cim.chatroom._internals.packet.Unpack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat-room protocol's messages: requests (sent behind a header), replies (without one) and
 * broadcasts (behind a header whose uri names them). Fields go on the wire in the order declared.
 */
public class ChatRoomProto {

    /** The operations on a role; the ordinal goes on the wire. */
    public enum ChatRoomOpEnum {
        /**
         * ADD is 0 and REMOVE is 1 on the wire, so reordering these constants changes what the
         * server reads.
         */
        ADD,
        REMOVE
    }

    /** A role name, such as ChatRoomService.DefaultRoleType.admin. */
    public static class AdminRoleTypeEnum {
        /**
         * Only the code string is kept, and getCode returns it unchanged.
         */
        private final String code;

        public AdminRoleTypeEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
    /**
     * Body layout: appKey in 4 bytes, uid in 8, then the props map; with no props the body is
     * 4+8+4 = 16 bytes.
     */
    public static class PCS_CreateChatRoomReq implements Marshallable {
        public Uint32 appKey;
        public Uint64 uid;
        /**
         * A null props map is still marshalled, as an empty map, because Pack.pushStringMap writes
         * a zero count for null.
         */
        public Map<String, String> props = new HashMap<>();

        @Override
        public int getUri() {
            return 1;
        }

        @Override
        public void marshall(Pack out) {
            out.push(appKey).push(uid).pushStringMap(props);
        }

        @Override
        public void unmarshall(Unpack in) {
            // Mirrors marshall step for step, so a request can be read back from its own body,
            // header excluded.
            appKey = in.popUint32();
            uid = in.popUint64();
            props = in.popStringMap();
        }
    }

    /**
     * The body is 16 bytes (appkey 4, roomid 4, uid 8), and Sender turns it into a 26-byte packet.
     */
    public static class PCS_DismissChatRoomReq implements Marshallable {
        public Uint32 appkey;
        public Uint32 roomid;
        public Uint64 uid;

        @Override
        public int getUri() {
            return 2;
        }

        @Override
        public void marshall(Pack out) {
            out.push(appkey).push(roomid).push(uid);
        }

        @Override
        public void unmarshall(Unpack in) {
            appkey = in.popUint32();
            roomid = in.popUint32();
            uid = in.popUint64();
        }
    }

    /**
     * The body is 20 bytes (4+4+8 ahead of the map's 4-byte count) plus the joinProps entries.
     */
    public static class PCS_JoinChatRoomReq implements Marshallable {
        public Uint32 appkey;
        public Uint32 roomid;
        public Uint64 uid;
        /**
         * May be empty, and each entry adds two length-prefixed strings.
         */
        public Map<String, String> joinProps = new HashMap<>();

        @Override
        public int getUri() {
            return 3;
        }

        @Override
        public void marshall(Pack out) {
            out.push(appkey).push(roomid).push(uid).pushStringMap(joinProps);
        }

        @Override
        public void unmarshall(Unpack in) {
            appkey = in.popUint32();
            roomid = in.popUint32();
            uid = in.popUint64();
            joinProps = in.popStringMap();
        }
    }

    /**
     * Same layout as PCS_DismissChatRoomReq; only the uri differs.
     */
    public static class PCS_LeaveChatRoomReq implements Marshallable {
        public Uint32 appkey;
        public Uint32 roomid;
        public Uint64 uid;

        @Override
        public int getUri() {
            return 4;
        }

        @Override
        public void marshall(Pack out) {
            out.push(appkey).push(roomid).push(uid);
        }

        @Override
        public void unmarshall(Unpack in) {
            appkey = in.popUint32();
            roomid = in.popUint32();
            uid = in.popUint64();
        }
    }

    public static class PCS_KickOffReq implements Marshallable {
        public Uint32 appkey;
        public Uint32 roomid;
        public Uint64 admin;
        public Uint64 uid;
        public Uint64 secs;
        /**
         * A null reason is sent as an empty string; with reason "" the body is 4+4+8+8+8+2 = 34
         * bytes.
         */
        public String reason;

        @Override
        public int getUri() {
            return 5;
        }

        @Override
        public void marshall(Pack out) {
            out.push(appkey).push(roomid).push(admin).push(uid).push(secs).push(reason);
        }

        @Override
        public void unmarshall(Unpack in) {
            appkey = in.popUint32();
            roomid = in.popUint32();
            // admin is read before uid, as in marshall; swapping the two lines would silently
            // exchange the ids.
            admin = in.popUint64();
            uid = in.popUint64();
            secs = in.popUint64();
            reason = in.popString();
        }
    }

    public static class PCS_UpdateChatRoomInfoReq implements Marshallable {
        public Uint32 appkey;
        public Uint32 roomid;
        public Uint64 uid;
        public Map<String, String> props = new HashMap<>();

        @Override
        public int getUri() {
            return 6;
        }

        @Override
        public void marshall(Pack out) {
            // Same prefix as the join request, with props in place of joinProps.
            out.push(appkey).push(roomid).push(uid).pushStringMap(props);
        }

        @Override
        public void unmarshall(Unpack in) {
            appkey = in.popUint32();
            roomid = in.popUint32();
            uid = in.popUint64();
            props = in.popStringMap();
        }
    }

    /** op is a ChatRoomOpEnum ordinal. */
    public static class PCS_UpdateChatRoomRolerReq implements Marshallable {
        public Uint32 appkey;
        public Uint32 roomid;
        public Uint64 admin;
        public Uint64 uid;
        /**
         * Sent as 4 bytes although it holds a ChatRoomOpEnum ordinal:
         * Uint32.toUInt(ChatRoomOpEnum.REMOVE.ordinal()) puts 01 00 00 00 on the wire.
         */
        public Uint32 op;
        public String roler;

        @Override
        public int getUri() {
            return 7;
        }

        @Override
        public void marshall(Pack out) {
            out.push(appkey).push(roomid).push(admin).push(uid).push(op).push(roler);
        }

        @Override
        public void unmarshall(Unpack in) {
            appkey = in.popUint32();
            roomid = in.popUint32();
            admin = in.popUint64();
            uid = in.popUint64();
            // op comes back as a raw number; ChatRoomOpEnum.values()[op.intValue()] maps 0 and 1
            // back to the constants.
            op = in.popUint32();
            roler = in.popString();
        }
    }

    public static class PCS_ChatRoomInfoReq implements Marshallable {
        public Uint32 appkey;
        public Uint32 roomId;

        @Override
        public int getUri() {
            return 8;
        }

        @Override
        public void marshall(Pack out) {
            // The body is 8 bytes: appkey, then roomId.
            out.push(appkey).push(roomId);
        }

        @Override
        public void unmarshall(Unpack in) {
            appkey = in.popUint32();
            roomId = in.popUint32();
        }
    }

    /** Role members who are in the room; role "all" asks for every role. */
    public static class PCS_PullAdminUserReq implements Marshallable {
        public Uint32 roomId;
        public Uint32 appkey;
        public String role;

        @Override
        public int getUri() {
            return 9;
        }

        @Override
        public void marshall(Pack out) {
            // Unlike the earlier requests, roomId comes before appkey here; the wire order follows
            // marshall, not the order used elsewhere.
            out.push(roomId).push(appkey).push(role);
        }

        @Override
        public void unmarshall(Unpack in) {
            roomId = in.popUint32();
            appkey = in.popUint32();
            role = in.popString();
        }
    }

    /** Role members, in the room or not; role "all" asks for every role. */
    public static class PCS_ChatRoomManagerReq implements Marshallable {
        public Uint32 roomId;
        public Uint32 appkey;
        public String role;

        @Override
        public int getUri() {
            return 10;
        }

        @Override
        public void marshall(Pack out) {
            // Same layout as PCS_PullAdminUserReq (roomId, appkey, role), so only the uri tells
            // the two apart.
            out.push(roomId).push(appkey).push(role);
        }

        @Override
        public void unmarshall(Unpack in) {
            roomId = in.popUint32();
            appkey = in.popUint32();
            role = in.popString();
        }
    }

    /** At most num members from position pos. */
    public static class PCS_PullOnlineUserListReq implements Marshallable {
        public Uint32 roomid;
        public Uint32 appkey;
        public Uint32 num;
        public Uint32 pos;

        @Override
        public int getUri() {
            return 11;
        }

        @Override
        public void marshall(Pack out) {
            // Always 16 bytes: roomid, appkey, num and pos, each in 4 bytes.
            out.push(roomid).push(appkey).push(num).push(pos);
        }

        @Override
        public void unmarshall(Unpack in) {
            roomid = in.popUint32();
            appkey = in.popUint32();
            num = in.popUint32();
            pos = in.popUint32();
        }
    }

    public static class PCS_TextChat2Req implements Marshallable {
        public Uint64 uid;
        public String chat;
        public Uint32 roomId;
        public Uint32 appKey;

        @Override
        public int getUri() {
            return 12;
        }

        @Override
        public void marshall(Pack out) {
            // uid leads here, then the chat string, with roomId and appKey last; chat "hi" gives
            // an 8+4+4+4 = 20-byte body.
            out.push(uid).push(chat).push(roomId).push(appKey);
        }

        @Override
        public void unmarshall(Unpack in) {
            uid = in.popUint64();
            chat = in.popString();
            roomId = in.popUint32();
            appKey = in.popUint32();
        }
    }

    /** The reply to an operation: res 0 is success. */
    public static class PCS_CommonOperatorAuth2Res implements Marshallable {
        public Uint32 res;
        public Uint32 roomId;

        @Override
        public int getUri() {
            return 101;
        }

        @Override
        public void marshall(Pack out) {
            out.push(res).push(roomId);
        }

        @Override
        public void unmarshall(Unpack in) {
            // Eight bytes: res, then roomId, both read as unsigned 32-bit values.
            res = in.popUint32();
            roomId = in.popUint32();
        }
    }

    public static class PCS_ChatRoomInfoRes implements Marshallable {
        public Uint32 rescode;
        public Uint32 roomId;
        /**
         * Replaced by the map that unmarshall reads; a repeated key keeps its last value.
         */
        public Map<String, String> props = new HashMap<>();

        @Override
        public int getUri() {
            return 102;
        }

        @Override
        public void marshall(Pack out) {
            out.push(rescode).push(roomId).pushStringMap(props);
        }

        @Override
        public void unmarshall(Unpack in) {
            rescode = in.popUint32();
            roomId = in.popUint32();
            props = in.popStringMap();
        }
    }

    /** Members by role. */
    public static class PCS_PullAdminUserRes implements Marshallable {
        public Uint32 rescode;
        /**
         * Maps a role name to member uids: on the wire come a map count, then each role as a
         * string followed by a counted uid list, so one 5-byte role with two uids makes a
         * 4+4+7+4+16 = 35-byte body.
         */
        public Map<String, ArrayList<Uint64>> admins = new HashMap<>();

        @Override
        public int getUri() {
            return 103;
        }

        @Override
        public void marshall(Pack out) {
            out.push(rescode).pushUint64ListMap(admins);
        }

        @Override
        public void unmarshall(Unpack in) {
            rescode = in.popUint32();
            admins = in.popUint64ListMap();
        }
    }

    /** Members by role. */
    public static class PCS_ChatRoomManagerRes implements Marshallable {
        public Uint32 rescode;
        /**
         * Same layout as PCS_PullAdminUserRes; the two replies differ only in uri.
         */
        public Map<String, ArrayList<Uint64>> admins = new HashMap<>();

        @Override
        public int getUri() {
            return 104;
        }

        @Override
        public void marshall(Pack out) {
            out.push(rescode).pushUint64ListMap(admins);
        }

        @Override
        public void unmarshall(Unpack in) {
            rescode = in.popUint32();
            admins = in.popUint64ListMap();
        }
    }

    /**
     * The layout is rescode, a count, then 8 bytes per uid, so three users take 4+4+24 = 32 bytes;
     * users keeps the wire order.
     */
    public static class PCS_PullOnlineUserListRes implements Marshallable {
        public Uint32 rescode;
        public List<Uint64> users = new ArrayList<>();

        @Override
        public int getUri() {
            return 105;
        }

        @Override
        public void marshall(Pack out) {
            out.push(rescode).pushUint64List(users);
        }

        @Override
        public void unmarshall(Unpack in) {
            rescode = in.popUint32();
            users = in.popUint64List();
        }
    }

    /** tuids were kicked out by admin for mSecs seconds. */
    public static class PCS_KickOffUserBc implements Marshallable {
        public Uint32 topsid;
        public Uint64 admin;
        public List<Uint64> tuids = new ArrayList<>();
        /**
         * Eight bytes on the wire; Uint64.toString prints it as unsigned.
         */
        public Uint64 mSecs;
        public String mReason;
        public Uint16 type;

        @Override
        public int getUri() {
            return 271053;
        }

        @Override
        public void marshall(Pack out) {
            // tuids sits between admin and mSecs as a counted list, and type comes last in 2
            // bytes; one kicked uid with an empty reason makes 4+8+(4+8)+8+2+2 = 36 bytes.
            out.push(topsid).push(admin).pushUint64List(tuids).push(mSecs).push(mReason).push(type);
        }

        @Override
        public void unmarshall(Unpack in) {
            topsid = in.popUint32();
            admin = in.popUint64();
            tuids = in.popUint64List();
            mSecs = in.popUint64();
            mReason = in.popString();
            type = in.popUint16();
        }
    }

    public static class PCS_ChatRoomUserBc implements Marshallable {
        public Uint32 roomId;
        /**
         * Both lists are always written, each with its own count, so a broadcast with no joins and
         * no leaves is 12 bytes.
         */
        public List<Uint64> joinUsers = new ArrayList<>();
        public List<Uint64> leaveUsers = new ArrayList<>();

        @Override
        public int getUri() {
            return 3423949;
        }

        @Override
        public void marshall(Pack out) {
            out.push(roomId).pushUint64List(joinUsers).pushUint64List(leaveUsers);
        }

        @Override
        public void unmarshall(Unpack in) {
            roomId = in.popUint32();
            joinUsers = in.popUint64List();
            leaveUsers = in.popUint64List();
        }
    }

    public static class PCS_PushChatRoomUserCountBC implements Marshallable {
        public Uint32 topsid;
        public Uint32 totalCount;

        @Override
        public int getUri() {
            return 3421389;
        }

        @Override
        public void marshall(Pack out) {
            // A fixed 8-byte body: topsid, then totalCount.
            out.push(topsid).push(totalCount);
        }

        @Override
        public void unmarshall(Unpack in) {
            topsid = in.popUint32();
            totalCount = in.popUint32();
        }
    }

    /** The changed props. */
    public static class PCS_UpdateChatRoomInfoBc implements Marshallable {
        public Uint32 roomid;
        public Map<String, String> props = new HashMap<>();

        @Override
        public int getUri() {
            return 270541;
        }

        @Override
        public void marshall(Pack out) {
            out.push(roomid).pushStringMap(props);
        }

        @Override
        public void unmarshall(Unpack in) {
            // Reads roomid, then one counted map; nothing follows the map.
            roomid = in.popUint32();
            props = in.popStringMap();
        }
    }

    /**
     * roomId comes first and uid second, the reverse of PCS_TextChat2Req's uid-first order.
     */
    public static class PCS_TextChatBc implements Marshallable {
        public Uint32 roomId;
        public Uint64 uid;
        public String chat;
        public Map<String, String> chatProps = new HashMap<>();
        public Map<String, String> extProps = new HashMap<>();

        @Override
        public int getUri() {
            return 773837;
        }

        @Override
        public void marshall(Pack out) {
            // Two maps follow the chat string back to back, each with its own 4-byte count, so an
            // empty chatProps still writes 00 00 00 00 before extProps.
            out.push(roomId).push(uid).push(chat).pushStringMap(chatProps).pushStringMap(extProps);
        }

        @Override
        public void unmarshall(Unpack in) {
            roomId = in.popUint32();
            uid = in.popUint64();
            chat = in.popString();
            chatProps = in.popStringMap();
            extProps = in.popStringMap();
        }
    }

    public static class PCS_UpdateChatRoomRolerBc implements Marshallable {
        public Uint32 roomid;
        public Uint64 admin;
        public Uint64 uid;
        public Uint32 op;
        public String roler;

        @Override
        public int getUri() {
            return 270797;
        }

        @Override
        public void marshall(Pack out) {
            // Matches PCS_UpdateChatRoomRolerReq without appkey: roomid first, then admin, uid, op
            // as a 4-byte ordinal, and the role string.
            out.push(roomid).push(admin).push(uid).push(op).push(roler);
        }

        @Override
        public void unmarshall(Unpack in) {
            roomid = in.popUint32();
            admin = in.popUint64();
            uid = in.popUint64();
            op = in.popUint32();
            roler = in.popString();
        }
    }

    public static class PCS_DismissChatRoomBc implements Marshallable {
        public Uint32 roomid;
        public Uint64 uid;

        @Override
        public int getUri() {
            return 270285;
        }

        @Override
        public void marshall(Pack out) {
            // Twelve bytes: roomid in 4, uid in 8.
            out.push(roomid).push(uid);
        }

        @Override
        public void unmarshall(Unpack in) {
            roomid = in.popUint32();
            uid = in.popUint64();
        }
    }
}
