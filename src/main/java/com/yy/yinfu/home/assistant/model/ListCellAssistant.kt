/*
 * A friends-list row holding the assistant's latest message, its time and an avatar url.
 */
package com.yy.yinfu.home.assistant.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * The official assistant's latest message, a row of the friends list.
 */
class ListCellAssistant : MultiItemEntity {
    var msg: String? = null
    var msgTime: String? = null
    var headerUrl: String? = null

    override fun getItemType(): Int = Companion.getItemType()

    companion object {
        // The instance and the companion return this same type, which must stay distinct from
        // other types in the same list, such as FindEntity's 1 and 2.
        fun getItemType(): Int = 5

        /** The stored flag of an unread assistant message. */
        fun redDotKey(): String = "assistant_red_dot"
    }
}
