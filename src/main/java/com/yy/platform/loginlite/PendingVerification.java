/*
 * Carries the server's verification request as one opaque string.
 */
package com.yy.platform.loginlite;

/**
 * The next verification step the server asks for.
 */
public class PendingVerification {
    public String verifyData;
}
