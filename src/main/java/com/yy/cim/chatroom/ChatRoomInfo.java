/*
 * An immutable holder for five room fields, all strings, maxUser included; each is set once in the
 * constructor and read directly.
 */
package com.yy.cim.chatroom;

/** A room's basic info; a field the room lacks is "". */
public class ChatRoomInfo {
    public final String name;
    public final String description;
    public final String bulletin;
    public final String maxUser;
    public final String appExtra;

    public ChatRoomInfo(String name, String description, String bulletin, String maxUser, String appExtra) {
        this.name = name;
        this.description = description;
        this.bulletin = bulletin;
        this.maxUser = maxUser;
        this.appExtra = appExtra;
    }
}
