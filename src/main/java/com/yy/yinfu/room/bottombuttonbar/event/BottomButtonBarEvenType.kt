/*
 * The bar event's type; ShareButton posts share with null data.
 */
package com.yy.yinfu.room.bottombuttonbar.event

/** What the bottom bar is asked to do: share the room, or offer to save the song just sung. */
enum class BottomButtonBarEvenType {
    share, saveSongDialog
}
