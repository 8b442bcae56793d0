/*
 * Static shortcut that looks up a service by its class through CIM.getService.
 */
package com.yy.cim.shared;

import com.yy.cim.CIM;

/** The SDK's services, as CIM holds them. */
public final class ServiceProvider {
    public static <T> T get(Class<T> key) {
        return CIM.getService(key);
    }
}
