/*
 * Turns an optional Bundle of request settings into four maps that BaseRequest serializes with
 * each request: a neverbind byte, a clamped timeout, string options and one RetryStrategy.
 * RetryStrategy copies the Bundle's retry code list with each value raised to at least 1000.
 */
package com.yy.platform.baseservice.requests;

import android.os.Bundle;

import com.yy.platform.baseservice.marshal.PendingRequest;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsHolder {

    protected static class RequestOptions  extends PendingRequest {

        protected Map<String, Byte> neverBind = new HashMap<String, Byte>();
        protected Map<String, Long> timeoutMs = new HashMap<String, Long>();
        protected Map<String, String> stringOptions = new HashMap<String, String>();
        protected Map<String, RetryStrategy> retryStrategies = new HashMap<String, RetryStrategy>();

        public RequestOptions(Bundle options) {
            // With a null Bundle all four maps stay empty, including retryStrategies, which
            // otherwise always gets one entry.
            if (options == null) {
                return;
            }
            if (options.containsKey("neverbind")) {
                // true is stored as byte 1 and false as byte 0, under the same key.
                boolean always = options.getBoolean("neverbind", false);
                neverBind.put("neverbind", (byte)(always ? 1 : 0));
            }
            if (options.containsKey("timeout")) {
                // Example: 500 is stored as 1000, while 3000 is kept as 3000.
                long timeout = options.getLong("timeout", 0);
                // timeouts below 1000 are raised to 1000
                if (timeout >= 1000) {
                    timeoutMs.put("timeout", timeout);
                } else {
                    timeoutMs.put("timeout", 1000L);
                }
            }
            retryStrategies.put("retrystrategy",  new RetryStrategy(options));
        }

        @Override
        public void writeTo(ByteBuffer out) {
            super.writeTo(out);
            writeMap(neverBind, Byte.class);
            writeMap(timeoutMs, Long.class);
            writeMap(stringOptions, String.class);
            writeMap(retryStrategies, RetryStrategy.class);
        }
    }


    protected static class RetryStrategy extends PendingRequest {

        protected ArrayList<Integer> retryCodes;

        RetryStrategy(Bundle options) {
            retryCodes = options.getIntegerArrayList("retrystrategy");
            if (retryCodes != null && retryCodes.size() != 0) {
                // A new list is built, so the Bundle's own list is left as it was; duplicates are
                // kept, so [200, 500] becomes [1000, 1000].
                ArrayList<Integer> validCodes = new ArrayList<Integer>();
                for (int i : retryCodes) {
                    // values below 1000 are raised to 1000
                    if (i < 1000) {
                        i = 1000;
                    }

                    validCodes.add(i);
                }

                retryCodes = validCodes;
            } else {
                // A missing or empty list becomes a new empty list, so writeTo never sees null.
                retryCodes = new ArrayList<Integer>();
            }
        }

        @Override
        public void writeTo(ByteBuffer out) {
            super.writeTo(out);
            writeCollection(retryCodes, Integer.class);
        }
    }

}
