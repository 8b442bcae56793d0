/*
 * Groups the search result types. UserItem can go straight into a multi-type adapter list.
 */
package com.yy.yinfu.home.search.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class SearchResponse {
    /** A user found; followStatus 1 when the searcher follows them. */
    class UserItem : MultiItemEntity {
        var uid: Long = 0
        var nickname: String? = null
        var followStatus: Int = 0

        /**
         * Type 1 tells multi-type adapters that this is a user row.
         */
        override fun getItemType() = 1

        override fun toString() = "UserItem(uid=$uid, nickname=$nickname, followStatus=$followStatus)"
    }
}
