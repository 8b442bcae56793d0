/*
 * Parsed page of the followed-rooms query returned by FindApi.queryFollowRoomList; its toString
 * leaves out limit.
 */
package com.yy.yinfu.home.find.bean

/**
 * A page of the rooms the user follows: the next offset, and isend 1 on the last page.
 */
class MyRoomEntity {
    var result = 0
    var offset = 0
    var limit = 0
    var isend = 0
    var records: List<FindEntity.FollowedroomsBean>? = null

    override fun toString() = "MyRoomEntity(result=$result, offset=$offset, isend=$isend, records=$records)"
}
