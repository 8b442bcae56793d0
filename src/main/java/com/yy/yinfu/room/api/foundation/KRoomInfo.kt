/*
 * Mutable holder for one room's details. Every field has a default, so a room built as
 * KRoomInfo(roomId) can be filled in one field at a time. toString prints most fields but leaves
 * out roomTag, openTime and password.
 */
package com.yy.yinfu.room.api.foundation

class KRoomInfo(var roomId: Long = 0) {
    var explicitId: Long = 0L
    var owuid: Long = 0L
    /**
     * Null means the tags were never set, which is distinct from an empty list.
     */
    var roomTag: List<Int>? = null
    var openTime: Long = 0L
    var teacherTitle: String? = null
    var createTime: String = ""
    var status: String = "open" //open（开启）
    var title: String = ""
    var description: String = ""
    var bulletin: String = ""
    var micMode: Int = 1 // 麦位模式
    var requirement: Int = 1 //房间入会条件
    var cover: String = ""
    var password: String = ""

    override fun toString(): String {
        return "KRoomInfo{" +
                "roomId = " + roomId +
                ", explicitId = " + explicitId +
                ", owuid = " + owuid +
                ", createTime = " + createTime +
                ", status = " + status +
                ", title = " + title +
                ", description = " + description +
                ", bulletin = " + bulletin +
                ", micMode = " + micMode +
                ", requirement = " + requirement +
                ", cover = " + cover +
                ", teacherTitle = " + teacherTitle +
                "}"
    }

    /**
     * Declared empty, it gives KRoomInfo.Companion as a receiver for companion extension
     * functions.
     */
    companion object

}
