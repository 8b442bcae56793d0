package com.yy.yinfu.room.biz.creator.widget

/** A label chosen for a room. */
class LabelItem(val id: Int)
