/*
 * Keeps the name and code of a list response in final fields, copied once when the holder is
 * built.
 */
package com.yy.platform.baseservice.task;

import com.yy.platform.baseservice.requests.ListRequest;

public class BroadSubOrUnSubTask {
    public static class ResponseParam {
        public final String name;
        public final int code;

        public ResponseParam(ListRequest.ListResponse response) {
            name = response.name;
            code = response.code;
        }
    }
}
