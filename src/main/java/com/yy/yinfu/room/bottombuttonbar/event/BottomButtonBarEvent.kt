package com.yy.yinfu.room.bottombuttonbar.event

/** A request to the bottom bar, with its data (the recording's id for saveSongDialog). */
class BottomButtonBarEvent(val type: BottomButtonBarEvenType, val data: Any?)
