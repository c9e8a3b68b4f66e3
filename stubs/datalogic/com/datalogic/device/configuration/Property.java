// Stand-in for the Datalogic device SDK, which no registry serves: only what DatalogicPlugin calls.
package com.datalogic.device.configuration;

/** One setting of the scanner. */
public abstract class Property<T> {
    /** The codes that ScannerProperties.store answers when the scanner refuses a value. */
    public static final int INVALID_VALUE = 1;
    public static final int OUT_OF_RANGE = 2;

    private T value;

    protected Property(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    /** 0 when the scanner takes the value, else the error code that store answers. */
    public int check() {
        return value == null ? INVALID_VALUE : 0;
    }
}
