/*
 * A plain holder that readers branch on by type first, reading only the field that type uses;
 * RoomTemplateViewModel reads roomTotalFlowerNum for type 5.
 */
package com.yy.yinfu.room.api.gift

/**
 * A change of the user's flowers: type 1 the count came, 2 one more flower, 3 a flower sent
 * (result 0) or refused; type 4 a tick of the flower timer (elapsedTicks ticks of 60 so far),
 * type 5 the room's total.
 */
class FlowerMessageEvent {
    var type = 0
    var result = 0
    var elapsedTicks = 0
    var roomTotalFlowerNum = 0L
}
