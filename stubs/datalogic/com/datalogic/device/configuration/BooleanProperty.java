// Stand-in for the Datalogic device SDK, which no registry serves: only what DatalogicPlugin calls.
package com.datalogic.device.configuration;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(Boolean value) {
        super(value);
    }
}
