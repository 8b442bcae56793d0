/*
 * Turns a transport result code into its text; the lookup itself is done by ErrorMessages.Result.
 */
package com.yy.platform.baseservice.errors;

import com.yy.platform.baseservice.ErrorMessages;

/**
 * Texts for the service SDK's transport results.
 */
public class SdkErrors {
    public static String getDescription(int code) {
        return ErrorMessages.Result.describe(code);
    }
}
