/*
 * Receives a looked-up song and posts a SongPlay message naming the user this consumer was created
 * with.
 */
package com.yy.yinfu.room.messagecomponent

import com.yy.yinfu.room.api.entry.MessageType
import com.yy.yinfu.room.api.entry.RoomMessage
import com.yy.yinfu.usercenter.api.model.UserInfoModel
import io.reactivex.functions.Consumer
import proto.nano.SongDef.SongItem
import tv.athena.core.sly.Sly

class MvStartedSongConsumer(private val userInfo: UserInfoModel?) : Consumer<SongItem?> {

    override fun accept(song: SongItem?) {
        val basicEvent = RoomMessage.Builder().run {
            this.setType(MessageType.SongPlay)
            this.setName(userInfo?.nickName)
            // A null userInfo leaves the name null and the uid 0, while the song and its name must
            // be non-null for the assertion to pass.
            this.setUid(userInfo?.uid ?: 0L)
            this.props["SongPlayKey"] = song?.name!!
            Sly.instance.postMessage(this)
        }
    }
}
