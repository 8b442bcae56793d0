/*
 * Builds a new SongServiceImpl each time the Axis framework asks for an ISongService.
 */
package com.yy.yinfu.room.song

import tv.athena.core.axis.AxisBinder

class `ISongService$$AxisBinder` : AxisBinder<ISongService> {
    override fun buildAxisPoint(clazz: Class<ISongService>): ISongService {
        return SongServiceImpl()
    }
}
