/*
 * Holds the concrete challenge classes; PasswordImpl keeps the id of the room that asked, which
 * can be read through getRoomId.
 */
package com.yy.cim.chatroom._internals;

import com.yy.cim.chatroom.Challenges;

/** The challenges the server sends. */
public class ChallengeImpl {
    /** The room asks for its password. */
    public static class PasswordImpl implements Challenges.Password {
        private final long roomId;

        public PasswordImpl(long roomId) {
            this.roomId = roomId;
        }

        public long getRoomId() {
            return roomId;
        }
    }
}
