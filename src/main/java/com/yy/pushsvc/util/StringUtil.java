/*
 * Checks whether a whole string, not just part of it, is a dotted IPv4 address or a domain name.
 */
package com.yy.pushsvc.util;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern IP = Pattern.compile("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
    /**
     * At least one dotted label must come before a final all-letter label of two or more letters,
     * so "localhost" and "a.b1" both fail.
     */
    private static final Pattern DOMAIN = Pattern.compile("([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}");

    public static boolean isIp(String text) {
        return IP.matcher(text).matches();
    }

    public static boolean isDomain(String text) {
        return DOMAIN.matcher(text).matches();
    }
}
