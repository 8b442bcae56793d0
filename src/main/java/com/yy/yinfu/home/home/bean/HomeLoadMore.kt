/*
 * Parsed page from fetchHomeLoadMore: its result and the rooms it adds.
 */
package com.yy.yinfu.home.home.bean

/**
 * A further page of the sing list; none when detail is empty.
 */
class HomeLoadMore {
    var result = 0
    var detail: List<SingListItem>? = null

    override fun toString() = "HomeLoadMore(result=$result, detail=$detail)"
}
