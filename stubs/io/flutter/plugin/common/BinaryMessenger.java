// Stand-in for the Flutter v1 embedding (the engine cannot run here): channels register their
// handlers here by name; the host calls them as a page's Dart code would.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, Object> handlers = new HashMap<>();

    /** A method call from the Dart side of channel: its handler answers through result. */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        Object handler = handlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(call, result);
        } else {
            result.notImplemented();
        }
    }

    /** The page's Dart code starts listening to every event channel, with sink. */
    public void listenAll(EventChannel.EventSink sink) {
        for (Object handler : handlers.values()) {
            if (handler instanceof EventChannel.StreamHandler) {
                ((EventChannel.StreamHandler) handler).onListen(null, sink);
            }
        }
    }

    void setHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
