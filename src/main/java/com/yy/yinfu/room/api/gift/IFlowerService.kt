package com.yy.yinfu.room.api.gift

/**
 * The user's flowers in the room.
 */
interface IFlowerService {
    /** How many flowers the user has. */
    fun flowerCount(): Int
}
