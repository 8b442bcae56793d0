/*
 * Declares the single getId accessor that users, groups and chat rooms share.
 */
package com.yy.cim.id;

/** Anything the SDK addresses by id: users, groups, chat rooms. */
public interface Identifiable {
    long getId();
}
