package com.yy.platform.baseservice;

/**
 * The channel's calls, as YYServiceCore hands them out.
 */
public interface ChannelApi {
}
