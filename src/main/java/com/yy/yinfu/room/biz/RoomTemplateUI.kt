/*
 * Namespaces two nested classes, each holding only an empty companion object.
 */
package com.yy.yinfu.room.biz

class RoomTemplateUI {
    class BASEINFO {

        companion object
    }

    class MEDIA {

        companion object
    }
}
