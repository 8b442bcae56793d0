/*
 * Each request carries an extraInfo map with it. The counts are read back through flowerCount and
 * currentRoomFlowerNumber, and updateFlowerCount sets the user's count.
 */
package com.yy.yinfu.room.api.gift

/**
 * The user's flowers: their count, which grows with the time spent in a room, and the flowers
 * sent to other users.
 */
interface IFlowerService {
    fun queryFlowerCfgReq(extraInfo: Map<String, String>)

    fun addFlowerReq(extraInfo: Map<String, String>)

    /**
     * Sends to a member of the room the user is in, unlike sendFlowerReq, which names the room.
     */
    fun sendFlowerToCurrentChannel(receiverUID: Long)

    fun sendFlowerReq(roomID: Long, sendtoShow: Int, receiverUID: Long, receiverShowID: Long, flowerNum: Int, extraInfo: Map<String, String>)

    /** How many flowers the user has. */
    fun flowerCount(): Int

    fun updateFlowerCount(number: Int)

    /** How many flowers the room's members were sent in it. */
    fun currentRoomFlowerNumber(): Int
}
