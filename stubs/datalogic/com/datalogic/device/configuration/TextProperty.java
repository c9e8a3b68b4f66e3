// Stand-in for the Datalogic device SDK, which no registry serves: only what DatalogicPlugin calls.
package com.datalogic.device.configuration;

public class TextProperty extends Property<String> {
    public TextProperty(String value) {
        super(value);
    }
}
