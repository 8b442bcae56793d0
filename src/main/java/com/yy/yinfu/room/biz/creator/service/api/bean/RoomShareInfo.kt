package com.yy.yinfu.room.biz.creator.service.api.bean

/** A room's share info, as the share info path answers it. */
class RoomShareInfo
