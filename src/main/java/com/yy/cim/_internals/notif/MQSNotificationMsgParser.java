/*
 * Turns pulled message-queue records whose action is batch notify or group notify into
 * NotificationMessage objects. getActions tells the queue service which two actions this parser
 * handles, and parse routes each record by its action to one of two builders. Each builder decodes
 * the protobuf request stored in the record's chat content, resolves the sender through
 * UserService, and copies the uuid, sequence id, timestamp and raw content into a note. Batch
 * notes go to the current Me and may carry an offline push payload, while group notes go to a
 * Group and carry none. When a builder fails, it logs the failure and returns null instead of
 * throwing.
 */
package com.yy.cim._internals.notif;

import com.yy.cim.CIM;
import com.yy.cim._internals.mq.MQService;
import com.yy.cim._internals.proto.Im;
import com.yy.cim._internals.proto.Notify;
import com.yy.cim._internals.proto.Pull;
import com.yy.cim.id.Group;
import com.yy.cim.id.Me;
import com.yy.cim.id.User;
import com.yy.cim.services.UserService;
import com.yy.cim.services.chat.PushContent;
import com.yy.cim.services.notification.NotificationMessage;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

/**
 * The message parser for notifications.
 *
 */
public class MQSNotificationMsgParser implements MQService.MsgParser {

    public static final String TAG = "MQSNoteParser";

    /* Private methods */

    private NotificationMessage makeBatchNotification(Pull.Msg msg) {
        // parse only routes kBatchNotify here. The assertion sits outside the try, so a mismatch
        // throws AssertionFailedError to the caller instead of yielding null.
        Assert.assertEquals(msg.getAction(), Im.Action.kBatchNotify);

        try {
            // The record's chat content is itself a serialized BatchNotifyRequest. mergeFrom
            // throws on malformed bytes, and the catch below turns that into a null result.
            Notify.BatchNotifyRequest request = Notify.BatchNotifyRequest.newBuilder().mergeFrom(msg.getChatContent()).build();

            // 填充消息基本信息
            User from = CIM.getService(UserService.class).acquireUser(request.getFromUid());
            // Batch notifications are delivered to the signed-in user, so the recipient is
            // CIM.me() and is not read from the request.
            Me to = CIM.me();
            String uuid = request.getUuid();
            // The sequence id and timestamp come from the outer queue record, while the uuid and
            // sender come from the inner request.
            long seqId = msg.getSeqId();
            long time = msg.getTimestamp();

            // 填充消息内容
            byte[] notificationContent = request.getChatContent().toByteArray();

            // 填充离线推送信息
            PushContent osPushContent = parsePushContent(request.hasOsPushMsg() ? request.getOsPushMsg() : null);

            // osPushContent is null when the request has no OS push message, because hasOsPushMsg
            // guards the getter.
            NotificationMessage note = new NotificationMessage(from, to, uuid, time, seqId, notificationContent, osPushContent);

            Log.d(TAG, Trace.once().info("note", note));
            return note;
        } catch (Throwable tr) {
            // Throwable is caught, so failures in the user lookup end here as well as decode
            // errors, and the caller receives null.
            Log.e(TAG, Trace.once("Failed parsing notification")
                    .info("action", msg.getAction())
                    .info("seqId", msg.getSeqId())
                    .info("exception", tr.getMessage())
            );
            return null;
        }
    }

    private NotificationMessage makeGroupNotification(Pull.Msg msg) {
        Assert.assertEquals(msg.getAction(), Im.Action.kGroupNotify);

        try {
            Notify.GroupNotifyRequest request = Notify.GroupNotifyRequest.newBuilder().mergeFrom(msg.getChatContent()).build();

            // 填充消息基本信息
            User from = CIM.getService(UserService.class).acquireUser(request.getFromUid());
            // Group notes are addressed to the group named in the request. The push content passed
            // below is null because this request's OS push field is never read.
            Group to = new Group(request.getGroupId());
            String uuid = request.getUuid();
            long seqId = msg.getSeqId();
            long time = msg.getTimestamp();

            // 填充消息内容
            byte[] notificationContent = request.getChatContent().toByteArray();

            NotificationMessage note = new NotificationMessage(from, to, uuid, time, seqId, notificationContent, null);

            Log.d(TAG, Trace.once().info("note", note));
            return note;
        } catch (Throwable tr) {
            Log.e(TAG, Trace.once("Failed parsing notification")
                            .info("action", msg.getAction())
                            .info("seqId", msg.getSeqId())
                            .info("exception", tr.getMessage())
            );
            return null;
        }
    }

    /**
     * Returns null for a null message, so callers can pass the optional field straight through.
     * Otherwise it copies the title, text, payload bytes and icon into PushContent.
     */
    private PushContent parsePushContent(Im.OsPushMsg msg) {
        if (msg == null) return null;

        return PushContent.makePushContent(
                msg.getTitle(),
                msg.getChatContent(),
                msg.getPayload().toByteArray(),
                msg.getIcon());
    }

    /* Overridden from MsgParser */

    @Override
    public List<Im.Action> getActions() {
        // The queue service uses this list to decide which records reach parse. parse only handles
        // these two actions.
        return Arrays.asList(
                Im.Action.kBatchNotify,
                Im.Action.kGroupNotify);
    }

    @Override
    public CIM.Message parse(Pull.Msg msg) {
        CIM.Message message;

        if (msg.getAction() == Im.Action.kBatchNotify) {
            message = makeBatchNotification(msg);
        } else {
            // Anything other than kBatchNotify must be kGroupNotify, or this assertion fails. A
            // new action added to getActions needs its own branch here.
            Assert.assertEquals(Im.Action.kGroupNotify, msg.getAction());
            message = makeGroupNotification(msg);
        }

        // This is null when the chosen builder failed to decode the record.
        return message;
    }

    @Override
    public String toString() {
        return "MQSNotificationMsgParser";
    }
}
