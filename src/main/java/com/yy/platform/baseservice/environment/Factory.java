/*
 * Declares two creation calls, one for a Descriptor and one for a Provider.
 */
package com.yy.platform.baseservice.environment;

public interface Factory {

    public Descriptor createDescriptor();
    public Provider createProvider();

}
