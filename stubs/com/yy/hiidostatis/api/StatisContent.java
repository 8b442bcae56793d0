// Stand-in for the Hiido statistics SDK's report content: key=value pairs in the order put.
package com.yy.hiidostatis.api;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatisContent {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void put(String key, String value) {
        values.put(key, value == null ? "" : value);
    }

    public void put(String key, int value) {
        values.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        values.put(key, String.valueOf(value));
    }

    /** The report as the SDK sends it: key=value&key=value. */
    public String getContent() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            out.append(out.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return out.toString();
    }
}
