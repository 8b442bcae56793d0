package com.yy.yinfu.room.ktvservice.event

import proto.nano.MikeCli

/** The seats (0..3) and the queue for them, as the server lists them now. */
class UpdateMikeListMsg(val seats: MutableMap<Int, MikeCli.MikeItem?>, val preMikes: MutableList<MikeCli.MikeItem>)
