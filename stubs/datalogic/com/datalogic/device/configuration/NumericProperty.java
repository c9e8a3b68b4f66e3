// Stand-in for the Datalogic device SDK, which no registry serves: only what DatalogicPlugin calls.
package com.datalogic.device.configuration;

/** A whole number that the scanner takes only within its range. */
public class NumericProperty extends Property<Integer> {
    private final int min;
    private final int max;

    public NumericProperty(int value, int min, int max) {
        super(value);
        this.min = min;
        this.max = max;
    }

    @Override
    public int check() {
        int error = super.check();
        if (error == 0 && (get() < min || get() > max)) {
            error = OUT_OF_RANGE;
        }
        return error;
    }
}
