/*
 * Copies a profile response's name, code, detail and extras into final fields when the holder is
 * built; extras is the response's own map object, not a copy.
 */
package com.yy.platform.baseservice.task;

import com.yy.platform.baseservice.requests.ProfileRequest;

import java.util.Map;

public class BindTask {
    public static class ResponseParam {
        public final String name;
        public final int code;
        public final String detail;
        public final Map<String, String> extras;

        public ResponseParam(ProfileRequest.ProfileResponse response) {
            name = response.name;
            code = response.code;
            detail = response.detail;
            extras = response.extras;
        }
    }
}
