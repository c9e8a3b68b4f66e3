// Stand-in for the Datalogic device SDK, which no registry serves: only what DatalogicPlugin calls.
package com.datalogic.device.input;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class KeyboardManager {
    /** The device's scan keys: left, right and pistol grip. */
    private static final List<Trigger> triggers =
        Collections.unmodifiableList(Arrays.asList(new Trigger(), new Trigger(), new Trigger()));

    public List<Trigger> getAvailableTriggers() {
        return triggers;
    }
}
