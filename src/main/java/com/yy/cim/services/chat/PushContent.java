/*
 * Immutable holder of the title, text, payload and icon shown as a system notification; instances
 * come only from makePushContent, which passes the four values unchanged to the private
 * constructor.
 */
package com.yy.cim.services.chat;

/** What the system shows for a message when the app is not running. */
public class PushContent {
    public final String title;
    public final String content;
    public final byte[] payload;
    public final String icon;

    private PushContent(String title, String content, byte[] payload, String icon) {
        this.title = title;
        this.content = content;
        // The array is stored as given, so later changes by the caller show through.
        this.payload = payload;
        this.icon = icon;
    }

    public static PushContent makePushContent(String title, String content, byte[] payload, String icon) {
        return new PushContent(title, content, payload, icon);
    }
}
