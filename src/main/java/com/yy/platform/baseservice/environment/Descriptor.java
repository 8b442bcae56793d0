/*
 * Declares a name and an int type for what a Factory's createDescriptor returns.
 */
package com.yy.platform.baseservice.environment;

public interface Descriptor {

    String getName();
    int getType();

}
