package com.yy.yinfu.room.biz.creator.service.api.bean

import com.yy.yinfu.room.biz.creator.service.LabelInfo

/** The labels rooms may carry, as the label path answers them (result 0). */
class LabelList(val result: Int, val labels: List<LabelInfo>?)
