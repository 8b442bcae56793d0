/*
 * Checked exception carrying a message about a request made without a current user.
 */
package com.yy.cim.shared;

/** A request needs the current user, and there is none. */
public class InvalidMeException extends Exception {
    public InvalidMeException(String message) {
        super(message);
    }
}
