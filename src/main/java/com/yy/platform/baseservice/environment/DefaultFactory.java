/*
 * Supplies a Factory whose createDescriptor returns null and whose createProvider returns a new
 * NullProvider, whose label and listener are both null. The constructor stores the Context in a
 * static field, so each new instance replaces the one seen by all instances.
 */
package com.yy.platform.baseservice.environment;

import android.content.Context;

public class DefaultFactory implements Factory {

    private static Context context;
    public static String basePath = "/yyservicesdk/";

    public DefaultFactory(final Context context) {
        DefaultFactory.context = context;
    }

    @Override
    public Descriptor createDescriptor() {
        return null;
    }

    @Override
    public Provider createProvider() {
        return new NullProvider();
    }

    public static class NullProvider implements Provider {

        @Override
        public String getLabel() {
            return null;
        }

        @Override
        public Listener getListener() {
            return null;
        }
    }

}
