/*
 * Gives code 1 the text for a missing stored credit; any other code, 5 for example, becomes "login
 * error 5".
 */
package com.yy.platform.loginlite;

/**
 * Texts for the login SDK's own failure codes.
 */
public class LoginErrors {
    public static class Common {
        public static String getDescription(int code) {
            return code == 1 ? "no credit stored for this uid" : "login error " + code;
        }
    }
}
