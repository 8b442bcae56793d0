/*
 * Immutable record of a notification from a user to an Identifiable target, carrying its uuid,
 * time, sequence id, raw content bytes and an optional push text. Every field is set once in the
 * constructor, and toString prints only the sender, target, uuid and seqId, leaving out the
 * content and time.
 */
package com.yy.cim.services.notification;

import com.yy.cim.CIM;
import com.yy.cim.id.Identifiable;
import com.yy.cim.id.User;
import com.yy.cim.services.chat.PushContent;

/** A notification from a user to the current user or to a group. */
public class NotificationMessage implements CIM.Message {
    public final User from;
    public final Identifiable to;
    public final String uuid;
    public final long time;
    public final long seqId;
    public final byte[] content;
    public final PushContent pushContent;

    public NotificationMessage(User from, Identifiable to, String uuid, long time, long seqId, byte[] content,
                               PushContent pushOrNull) {
        this.from = from;
        this.to = to;
        this.uuid = uuid;
        this.time = time;
        this.seqId = seqId;
        this.content = content;
        // pushOrNull may be null, so readers of pushContent must check it.
        this.pushContent = pushOrNull;
    }

    @Override
    public String toString() {
        return "NotificationMessage{from=" + from + ", to=" + to + ", uuid=" + uuid + ", seqId=" + seqId + "}";
    }
}
