/*
 * Each kind picks its own text template in MessageEntry.Entry.prepare.
 */
package com.yy.yinfu.room.api.entry

/** The kinds of line in a room's message list. */
enum class MessageType {
    System, Chat, Flower, KickOutRoom, ShareChannel, DeleteSong, Mic, JoinChannel, SongPlay, DotSong
}
