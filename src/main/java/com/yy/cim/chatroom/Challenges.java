/*
 * Groups the challenge types; Challenge and its two subtypes declare no methods and serve only to
 * tell the kinds apart.
 */
package com.yy.cim.chatroom;

import com.yy.cim.CIM;

/**
 * What a room may ask of a joining user before letting them in. The answer goes back through
 * ChatRoomService.respondChallenge.
 */
public final class Challenges {
    public interface Challenge {
    }

    /** A check the app itself makes. */
    public interface AppChallenge extends Challenge {
    }

    /** The room's password. */
    public interface Password extends Challenge {
    }

    public interface JoiningCompletion extends CIM.Completion {
        /**
         * Java picks the overload by the argument's static type at the call site, not by its
         * runtime class.
         */
        void onReceiveChallenge(AppChallenge challenge);

        void onReceiveChallenge(Password challenge);
    }
}
