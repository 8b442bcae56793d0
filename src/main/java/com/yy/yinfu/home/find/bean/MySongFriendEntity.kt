package com.yy.yinfu.home.find.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A page of the users the user follows: the next offset, and isend 1 on the last page.
 */
class MySongFriendEntity {
    var rescode = 0
    var offset = 0
    var limit = 0
    var isend = 0
    var records: List<RecordsBean>? = null

    class RecordsBean : MultiItemEntity {
        var uid: String? = null
        var nickname: String? = null
        var followed: String? = null

        override fun getItemType() = FindEntity.TYPE_USER

        override fun toString() = "RecordsBean(uid=$uid, nickname=$nickname, followed=$followed)"
    }

    override fun toString() = "MySongFriendEntity(rescode=$rescode, offset=$offset, isend=$isend, records=$records)"
}
