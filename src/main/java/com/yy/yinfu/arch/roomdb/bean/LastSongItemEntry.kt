package com.yy.yinfu.arch.roomdb.bean

/** A song the user sang lately. */
class LastSongItemEntry(val songId: Long, val songName: String?, val singer: String?, val uploader: String?)
