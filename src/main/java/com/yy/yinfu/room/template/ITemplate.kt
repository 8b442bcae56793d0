/*
 * Declares the callbacks a room template receives over its life and the fragment that renders it;
 * implementations keep their own state.
 */
package com.yy.yinfu.room.template

import android.support.v4.app.Fragment

/**
 * A room screen's layout: a fragment holding the room's layers. The room applies it, reapplies it
 * when a template of the same type is asked for again, and tells it when the room info is ready.
 */
interface ITemplate {
    /** Templates of one type are the same layout. */
    fun templateType(): Int

    fun onTemplateCreate()

    fun onTemplateLoad()

    fun onTemplateReLoad()

    fun onUnLoadTemplate()

    fun onTemplateInfoReady()

    fun getRoot(): Fragment
}
