package com.yy.yinfu.room.ktvservice.event

/** The user took the seat at pos. */
class GainMikeSuccMsg(val pos: Int)
