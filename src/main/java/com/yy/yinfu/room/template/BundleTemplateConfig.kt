/*
 * Reads the room's channel parameters straight from a Bundle, giving "" for any missing key.
 */
package com.yy.yinfu.room.template

import android.os.Bundle

/** The template a room screen was opened with: its extras' "roomMode" (the mic mode), if any. */
class BundleTemplateConfig(private val bundle: Bundle) : IChannelParam {
    override fun getFunction(): String = bundle.getString("function") ?: ""

    /**
     * Any stored type is turned into text, so an Int 3 gives "3".
     */
    override fun getTemplateId(): String = bundle.get("roomMode")?.toString() ?: ""
}
