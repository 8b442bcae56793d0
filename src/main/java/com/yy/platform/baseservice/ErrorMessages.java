/*
 * Maps channel codes to short texts for logs and exceptions; a code no case names falls back to a
 * text holding the number.
 */
package com.yy.platform.baseservice;

/**
 * Texts for the channel's codes: Status for server codes, Result for transport results, Common
 * for both.
 */
public class ErrorMessages {
    public static class Status {
        public static String describe(int code) {
            switch (code) {
                case 200: return "ok";
                case 400: return "bad request";
                case 401: return "not bound";
                case 404: return "no such service or function";
                case 500: return "server error";
                default: return "server code " + code;
            }
        }
    }

    public static class Result {
        public static final int SUCCESS = 1;
        /**
         * ChannelAdapter uses this code to fail a request the channel did not send.
         */
        public static final int NOT_SENT = 2;

        public static String describe(int result) {
            switch (result) {
                case SUCCESS: return "success";
                case NOT_SENT: return "not sent: the channel is not connected";
                default: return "transport result " + result;
            }
        }
    }

    public static class Common {
        public static String describe(int code) {
            // Codes below 100 are read as transport results, the rest as server codes: 2 gives the
            // not-sent text, 404 gives "no such service or function", and 99 gives "transport
            // result 99".
            return code < 100 ? Result.describe(code) : Status.describe(code);
        }
    }
}
