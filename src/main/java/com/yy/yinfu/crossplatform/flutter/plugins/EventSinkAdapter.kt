/*
 * Wraps each passageway event with CrossPlatformEvent.create and sends it to the Flutter sink;
 * with no sink, events are dropped.
 */
package com.yy.yinfu.crossplatform.flutter.plugins

import com.yy.yinfu.crossplatform.api.CrossPlatformEvent
import io.flutter.plugin.common.EventChannel

/**
 * Passes a passageway's events to the Flutter page's event sink.
 */
class EventSinkAdapter(private val sink: EventChannel.EventSink?, private val arguments: Any?) {
    fun onPassageMessage(type: String, data: Any) {
        sink?.success(CrossPlatformEvent.create(type, data))
    }
}
