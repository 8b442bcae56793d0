package com.yy.yinfu.room.bottombuttonbar

/** A button of the room's bottom bar. */
interface BottomButtonBarBehavior
