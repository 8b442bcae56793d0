/*
 * Checked exception carrying a message about a reply that failed to decode.
 */
package com.yy.cim.shared;

/** A reply that could not be decoded. */
public class InvalidEncodeException extends Exception {
    public InvalidEncodeException(String message) {
        super(message);
    }
}
