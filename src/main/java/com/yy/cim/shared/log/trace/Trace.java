/*
 * Builds one log line by appending pieces separated by single spaces: formatted messages and
 * key=value pairs. Flow gives each request a unique log id from a shared counter seeded with the
 * current time. Every trace a Flow starts begins with logId and that id.
 */
package com.yy.cim.shared.log.trace;

import java.util.concurrent.atomic.AtomicLong;

/** One log line built piece by piece: a method, a message and key/value pairs. */
public final class Trace {
    private final StringBuilder text = new StringBuilder();

    public static Trace once() {
        return new Trace();
    }

    public static Trace once(String fmt, Object... args) {
        return new Trace().msg(fmt, args);
    }

    public Trace method(String name) {
        return info("method", name);
    }

    public Trace msg(String fmt, Object... args) {
        // No space goes before the first piece; e.g. msg("sent %d", 3) followed by info("k", 5)
        // gives "sent 3 k=5".
        text.append(text.length() == 0 ? "" : " ").append(String.format(fmt, args));
        return this;
    }

    public Trace info(String key, Object value) {
        text.append(text.length() == 0 ? "" : " ").append(key).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }

    /** The lines of one request, tied together by its log id. */
    public static class Flow {
        /**
         * Shared by every Flow and seeded with the clock; incrementAndGet keeps ids unique across
         * threads.
         */
        private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
        public final long logId = ids.incrementAndGet();

        public Trace trace() {
            return once().info("logId", logId);
        }

        public Trace trace(String fmt, Object... args) {
            return trace().msg(fmt, args);
        }
    }
}
