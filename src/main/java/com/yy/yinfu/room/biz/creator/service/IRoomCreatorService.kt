package com.yy.yinfu.room.biz.creator.service

/** What creating and setting up a room needs from the server: the labels rooms may carry. */
interface IRoomCreatorService {
    /** block gets 0 and the labels, or a failure's code and none. */
    fun queryAllLabel(block: (Int, List<LabelInfo>) -> Unit)
}
