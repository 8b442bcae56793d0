/*
 * Keeps the name, code and detail of a probe response in final fields, copied once when the holder
 * is built.
 */
package com.yy.platform.baseservice.task;

import com.yy.platform.baseservice.requests.ProbeRequest;

public class UnBindTask {
    public static class ResponseParam {
        public final String name;
        public final int code;
        public final String detail;

        public ResponseParam(ProbeRequest.ProbeResponse response) {
            name = response.name;
            code = response.code;
            detail = response.detail;
        }
    }
}
