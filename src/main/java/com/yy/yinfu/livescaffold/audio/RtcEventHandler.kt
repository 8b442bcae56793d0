package com.yy.yinfu.livescaffold.audio

import com.yy.yylivesdk4cloud.YYLiveRtcEventHandler

/**
 * An RTC event handler that overrides only the events it needs.
 */
open class RtcEventHandler : YYLiveRtcEventHandler
