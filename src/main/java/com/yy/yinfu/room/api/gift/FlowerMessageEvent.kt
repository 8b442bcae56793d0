package com.yy.yinfu.room.api.gift

/**
 * A change of the user's flowers: type 1 to 3 a flower result (code 0 for success; 3 a flower
 * sent), type 4 the tip shown on joining a room, with its data.
 */
class FlowerMessageEvent {
    var type = 0
    var code = 0
    var data: Any? = null
}
