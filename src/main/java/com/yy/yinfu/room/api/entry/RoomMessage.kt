/*
 * Moves a chat line to and from JSON text. Props fill extras, and text serializes every extra, not
 * only the four props. setText merges a received object into extras, keeping older keys, and lifts
 * nickUid, nick and body into the Entry's fields.
 */
package com.yy.yinfu.room.api.entry

import org.json.JSONObject

/**
 * A chat line of the room. Its props (nickUid, nick, body, userPortraitKey) travel as the chat's
 * text, a JSON object; setText reads them back from a received chat.
 */
class RoomMessage(props: Map<String, String?> = emptyMap()) : MessageEntry.Entry() {
    init {
        // extras holds non-null strings, so a null prop value is stored as an empty string.
        props.forEach { (key, value) -> extras[key] = value ?: "" }
    }

    val text: String
        get() = JSONObject(extras as Map<*, *>).toString()

    fun setText(text: String): RoomMessage {
        val json = JSONObject(text)
        // optString turns any JSON value into a string; malformed text makes JSONObject throw.
        json.keys().forEach { extras[it] = json.optString(it) }
        // For example, nickUid "42", nick A and body hi give uid 42, nickName A and content hi; a
        // missing or non-numeric nickUid gives 0.
        uid = extras["nickUid"]?.toLongOrNull() ?: 0L
        nickName = extras["nick"] ?: ""
        content = extras["body"] ?: ""
        return this
    }

    /** A notice of the room (a join, a song, a seat) being filled in. */
    class Builder : MessageEntry.Entry() {
        val props get() = extras

        fun setType(type: MessageType) {
            this.type = type
        }

        fun setUid(uid: Long) {
            this.uid = uid
        }

        fun setName(name: String?) {
            nickName = name ?: ""
        }
    }
}
