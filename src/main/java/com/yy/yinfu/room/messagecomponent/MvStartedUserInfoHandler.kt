/*
 * Given the singer's info, which may be null, this asks RoomVodCenter for the song and hands the
 * info to MvStartedSongConsumer. An unknown song gives no item, so the consumer is never called.
 */
package com.yy.yinfu.room.messagecomponent

import android.annotation.SuppressLint
import com.yy.yinfu.room.ktvservice.RoomVodCenter
import com.yy.yinfu.usercenter.api.model.UserInfoModel

/**
 * With the singer's info, looks the started song up and posts the SongPlay line.
 */
class MvStartedUserInfoHandler(private val songId: Long) : (UserInfoModel?) -> Unit {
    @SuppressLint("CheckResult")
    override fun invoke(userInfo: UserInfoModel?) {
        RoomVodCenter.INSTANCE.querySongInfo(songId).subscribe(MvStartedSongConsumer(userInfo))
    }
}
