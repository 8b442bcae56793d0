package com.yy.yinfu.home.home.bean

/**
 * A room of the sing list; roomMode is its mic mode ("1" one singer, "2" several).
 */
data class SingListItem(val roomid: Long, val title: String?, val cover: String?, val roomMode: String?)
