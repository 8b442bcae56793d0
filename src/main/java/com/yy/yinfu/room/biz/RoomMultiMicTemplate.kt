package com.yy.yinfu.room.biz

/** The multi-mic room; its layers are the single-mic room's until its mic seats layer lands. */
class RoomMultiMicTemplate : RoomTemplate() {
    override fun templateType(): Int = 1
}
