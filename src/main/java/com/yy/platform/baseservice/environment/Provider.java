/*
 * Declares a label and a Listener that receives String values through onValue; Marker is an empty
 * nested interface.
 */
package com.yy.platform.baseservice.environment;

public interface Provider {

    String getLabel();
    Listener getListener();

    public interface Listener {
        public void onValue(String value);
    };

    public static interface Marker {};

}
