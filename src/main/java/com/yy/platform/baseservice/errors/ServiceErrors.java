/*
 * Turns a server status code into its text; the lookup itself is done by ErrorMessages.Status.
 */
package com.yy.platform.baseservice.errors;

import com.yy.platform.baseservice.ErrorMessages;

/**
 * Texts for the server's codes.
 */
public class ServiceErrors {
    public static String getDescription(int code) {
        return ErrorMessages.Status.describe(code);
    }
}
