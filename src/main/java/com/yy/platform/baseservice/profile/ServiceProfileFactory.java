/*
 * Supplies the two things init reads: where the channel logs, and the server profile, where null
 * means no server.
 */
package com.yy.platform.baseservice.profile;

import com.yy.platform.baseservice.environment.Provider;

/**
 * What YYServiceCore.init needs: where the channel logs and which server it connects to (none
 * when null).
 */
public interface ServiceProfileFactory {
    Provider logProfile();

    ChannelProfile channelProfile();
}
