/*
 * Decodes chat-room broadcast packets into typed protocol messages. Each nested parser claims one
 * numeric uri through shouldReceive. BroadCastService asks the registered parsers in turn until
 * one claims the uri read from the packet header. That parser then builds an empty message, has a
 * Receiver fill it from the whole packet (header plus body) and logs a one-line summary before
 * returning it for distribution. The parsers hold no state, so a single instance of each can serve
 * every packet.
 */
package com.yy.cim.chatroom._internals.broadcast;

import com.yy.cim.chatroom._internals.packet.Marshallable;
import com.yy.cim.chatroom._internals.packet.Receiver;
import com.yy.cim.chatroom._internals.proto.ChatRoomProto;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

public class BroadCastMsg {
	public static class KickOffUserBc implements BroadCastService.BroadCastParse {
		public static final String TAG = "KickOffUserBc";

		@Override
		public boolean shouldReceive(int uri) {
			// Each parser's uri must differ from the others', because the dispatcher stops at the
			// first parser that claims a uri and their iteration order is not defined.
			return uri == 271053;
		}

		@Override
		public Marshallable parseBroadCastMsg(byte[] body) {
			ChatRoomProto.PCS_KickOffUserBc msg = new ChatRoomProto.PCS_KickOffUserBc();
			// unmarshallWrap reads the 10-byte header before the body, so body must be the
			// complete packet. If the packet is 10 bytes or shorter, the false result is ignored
			// and msg comes back unfilled.
			new Receiver(body).unmarshallWrap(msg);
			// Only the size of the tuids list is logged, not the ids in it.
			Log.i(TAG, Trace.once().method("KickOffUserBc.parseBroadCastMsg").msg("topSid:%d, admin:%d, uid size:%d, secs:%d, reason:%s, type:%d", msg.topsid.longValue(), msg.admin.longValue(), msg.tuids.size(), msg.mSecs.longValue(), msg.mReason, msg.type.getValue()));
			return msg;
		}
	}

	public static class ChatRoomUserBc implements BroadCastService.BroadCastParse {
		public static final String TAG = "ChatRoomUserBc";

		@Override
		public boolean shouldReceive(int uri) {
			return uri == 3423949;
		}

		@Override
		public Marshallable parseBroadCastMsg(byte[] body) {
			ChatRoomProto.PCS_ChatRoomUserBc msg = new ChatRoomProto.PCS_ChatRoomUserBc();
			new Receiver(body).unmarshallWrap(msg);
			// As with the kick-off parser, only the list sizes are logged.
			Log.i(TAG, Trace.once().method("ChatRoomUserBc.parseBroadCastMsg").msg("roomId:%d, joinUser size:%d, leaveUser size:%d", msg.roomId.longValue(), msg.joinUsers.size(),
					msg.leaveUsers.size()));
			return msg;
		}
	}

	public static class ChatRoomUserCountBC implements BroadCastService.BroadCastParse {
		public static final String TAG = "ChatRoomUserCountBC";

		@Override
		public boolean shouldReceive(int uri) {
			return uri == 3421389;
		}

		@Override
		public Marshallable parseBroadCastMsg(byte[] body) {
			ChatRoomProto.PCS_PushChatRoomUserCountBC msg = new ChatRoomProto.PCS_PushChatRoomUserCountBC();
			new Receiver(body).unmarshallWrap(msg);
			// The value labelled roomId in the log is read from topsid.
			Log.i(TAG, Trace.once().method("ChatRoomUserCountBC.parseBroadCastMsg").msg("roomId:%d, totalCount size:%d", msg.topsid.longValue(), msg.totalCount.intValue()));
			return msg;
		}
	}

	public static class UpdateChatRoomInfoBc implements BroadCastService.BroadCastParse {
		public static final String TAG = "UpdateChatRoomInfoBc";

		@Override
		public boolean shouldReceive(int uri) {
			return uri == 270541;
		}

		@Override
		public Marshallable parseBroadCastMsg(byte[] body) {
			ChatRoomProto.PCS_UpdateChatRoomInfoBc msg = new ChatRoomProto.PCS_UpdateChatRoomInfoBc();
			new Receiver(body).unmarshallWrap(msg);
			Log.i(TAG, Trace.once().method("UpdateChatRoomInfoBc.parseBroadCastMsg").msg("roomId:%d", msg.roomid.longValue()));
			return msg;
		}
	}

	public static class TextChatBc implements BroadCastService.BroadCastParse {
		public static final String TAG = "TextChatBc";

		@Override
		public boolean shouldReceive(int uri) {
			return uri == 773837;
		}

		@Override
		public Marshallable parseBroadCastMsg(byte[] body) {
			ChatRoomProto.PCS_TextChatBc msg = new ChatRoomProto.PCS_TextChatBc();
			new Receiver(body).unmarshallWrap(msg);
			// The chat text is written to the log in full.
			Log.i(TAG, Trace.once().method("TextChatBc.parseBroadCastMsg").msg("roomId:%d, msg:%s", msg.roomId.longValue(), msg.chat));
			return msg;
		}
	}

	public static class UpdateChatRoomRolerBc implements BroadCastService.BroadCastParse {
		public static final String TAG = "UpdateChatRoomRolerBc";

		@Override
		public boolean shouldReceive(int uri) {
			return uri == 270797;
		}

		@Override
		public Marshallable parseBroadCastMsg(byte[] body) {
			ChatRoomProto.PCS_UpdateChatRoomRolerBc msg = new ChatRoomProto.PCS_UpdateChatRoomRolerBc();
			new Receiver(body).unmarshallWrap(msg);
			Log.i(TAG, Trace.once().method("UpdateChatRoomRolerBc.parseBroadCastMsg").msg("roomId:%d, admin:%d, uid:%d, op:%d, role:%s", msg.roomid.longValue(), msg.admin.longValue(), msg.uid.longValue(),
					msg.op.longValue(), msg.roler));
			return msg;
		}
	}

	public static class DismissChatRoomBc implements BroadCastService.BroadCastParse {
		public static final String TAG = "DismissChatRoomBc";

		@Override
		public boolean shouldReceive(int uri) {
			return uri == 270285;
		}

		@Override
		public Marshallable parseBroadCastMsg(byte[] body) {
			ChatRoomProto.PCS_DismissChatRoomBc msg = new ChatRoomProto.PCS_DismissChatRoomBc();
			new Receiver(body).unmarshallWrap(msg);
			Log.i(TAG, Trace.once().method("DismissChatRoomBc.parseBroadCastMsg").msg("roomId:%d, uid:%d", msg.roomid.longValue(), msg.uid.longValue()));
			return msg;
		}
	}
}
