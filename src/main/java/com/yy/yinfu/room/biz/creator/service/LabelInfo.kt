package com.yy.yinfu.room.biz.creator.service

/** A label rooms may carry. */
class LabelInfo(val id: Int, val name: String)
