package com.yy.platform.baseservice.profile;

import com.yy.platform.baseservice.environment.Descriptor;

/**
 * The server to connect to: its address as the name, its port as the type.
 */
public interface ChannelProfile extends Descriptor {
}
