package com.yy.yinfu.room.ktvservice.event

/** The user left the seat. */
class QuiteMikeSuccMsg
