/*
 * Generic single-method converter from a message and its completion to a carrier R.
 */
package com.yy.cim.shared;

/** Turns a message into what carries it, e.g. a message into the RPC that sends it. */
public interface MessageAdapt<R, M, C> {
    R transform(M message, C completion);
}
