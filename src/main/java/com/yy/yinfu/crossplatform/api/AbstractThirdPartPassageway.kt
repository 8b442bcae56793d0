/*
 * Holds at most one listener: a Flutter event sink or a web listener replaces whatever was set
 * before, onCancel and release clear it, and ready tells a sender whether any listener would
 * receive an event.
 */
package com.yy.yinfu.crossplatform.api

import com.yy.yinfu.crossplatform.flutter.plugins.EventSinkAdapter

/**
 * A channel of events from the native side to a cross-platform page; it is ready while a page
 * listens.
 */
abstract class AbstractThirdPartPassageway {
    /**
     * Takes an event type and its data; null while no page listens.
     */
    var eventListener: ((String, Any) -> Unit)? = null

    abstract fun passagewayName(): String

    fun ready() = eventListener != null

    /** A Flutter page's event sink listens. */
    fun setListener(listener: EventSinkAdapter) {
        eventListener = listener::onPassageMessage
    }

    /** A web page listens. */
    fun setPassagewayListener(listener: PassagewayListener) {
        eventListener = listener::onEvent
    }

    /** The web page is set up: its listener stays until release. */
    open fun initialize(arguments: String) {
    }

    open fun onListen(arguments: Any?) {
    }

    /** The page stopped listening. */
    open fun onCancel(arguments: Any?) {
        eventListener = null
    }

    /**
     * An override that skips super leaves the listener set, so ready stays true after release.
     */
    open fun destoryPassageway() {
        eventListener = null
    }

    fun release() = destoryPassageway()

    interface PassagewayListener {
        fun onEvent(type: String, data: Any)
    }
}
