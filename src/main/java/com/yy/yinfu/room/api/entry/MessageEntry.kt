/*
 * Holds the line type of a room's message list. An Entry is filled field by field, and then
 * prepare turns its kind, names and extras into the text shown. spannable stays empty until
 * prepare runs, so prepare must run again after any field changes.
 */
package com.yy.yinfu.room.api.entry

import android.text.SpannableStringBuilder

/** The room's message list. */
class MessageEntry {

    /** One line of the list: who (uid, nickName), what kind, and its details in extras. */
    open class Entry {
        @JvmField
        var type = MessageType.Chat

        @JvmField
        var uid = 0L
        var nickName = ""
        var content = ""
        val extras = mutableMapOf<String, String>()
        var spannable: CharSequence = ""

        /** Builds the line's text from its kind and details. */
        fun prepare() {
            val text = when (type) {
                MessageType.System -> content
                // The full-width colon joins name and text, so nick A with content hi gives A：hi.
                MessageType.Chat -> "$nickName：$content"
                // A missing extra prints as null in the text; for example, nick A, receiver B and
                // number 3 give A 送给 B 3 朵[flower].
                MessageType.Flower -> "$nickName 送给 ${extras["FlowerReceiverKey"]} ${extras["FlowerNumberKey"]} 朵[flower]"
                MessageType.KickOutRoom -> "$nickName 将 ${extras["KickOutRoomNickKey"]} 移出了歌房"
                MessageType.ShareChannel -> "$nickName 分享了歌房"
                MessageType.DeleteSong -> "${extras["DeleteSongNickKey"]} 删除了 $nickName 点的《${extras["DeleteSongKey"]}》"
                MessageType.Mic -> "$nickName 上麦了"
                MessageType.JoinChannel -> "$nickName 进入了歌房"
                MessageType.SongPlay -> "$nickName 正在演唱《${extras["SongPlayKey"]}》"
                MessageType.DotSong -> "$nickName 点了《${extras["DotSongNameKey"]}》"
            }
            spannable = SpannableStringBuilder(text)
        }
    }
}
