/*
 * Parsed page from FindApi.queryMySongFriend; unlike the other pages, its status field is named
 * rescode.
 */
package com.yy.yinfu.home.find.bean

/**
 * A page of the users the user follows: the next offset, and isend 1 on the last page.
 */
class MySongFriendEntity {
    var rescode = 0
    var offset = 0
    var limit = 0
    var isend = 0
    var records: List<RecordsBean>? = null

    class RecordsBean : UserBean()

    override fun toString() = "MySongFriendEntity(rescode=$rescode, offset=$offset, isend=$isend, records=$records)"
}
