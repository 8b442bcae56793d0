package com.yy.yinfu.common.api.share

/** How a share ended: 0 shared, 1 failed, 2 the share target's screen returned. */
class ShareResultEvent(val code: Int)
