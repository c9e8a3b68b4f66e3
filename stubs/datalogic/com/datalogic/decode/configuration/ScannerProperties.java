// Stand-in for the Datalogic device SDK, which no registry serves: only what DatalogicPlugin calls.
package com.datalogic.decode.configuration;

import com.datalogic.decode.BarcodeManager;
import com.datalogic.device.configuration.BooleanProperty;
import com.datalogic.device.configuration.NumericProperty;
import com.datalogic.device.configuration.Property;
import com.datalogic.device.configuration.PropertyGroup;
import com.datalogic.device.configuration.TextProperty;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** An editable copy of the scanner's settings: groups of properties, each a public field. */
public class ScannerProperties {
    public static class Symbology extends PropertyGroup {
        public final BooleanProperty enable = new BooleanProperty(true);
        public final NumericProperty minLength = new NumericProperty(1, 1, 99);
    }

    public static class Format extends PropertyGroup {
        public final TextProperty labelPrefix = new TextProperty("");
        public final TextProperty labelSuffix = new TextProperty("");
    }

    /** The scan engine's settings, the same for every BarcodeManager on the device. */
    private static final ScannerProperties scanner = new ScannerProperties();

    public final Symbology ean13 = new Symbology();
    public final Symbology code128 = new Symbology();
    public final Symbology qrcode = new Symbology();
    public final Format format = new Format();

    public static ScannerProperties edit(BarcodeManager manager) {
        ScannerProperties copy = new ScannerProperties();
        copy.copyFrom(scanner);
        return copy;
    }

    /** Applies every value, or none when the scanner refuses one, and answers 0 or that error code. */
    public int store(BarcodeManager manager, boolean save) {
        for (Property<Object> property : properties()) {
            int error = property.check();
            if (error != 0) {
                return error;
            }
        }
        scanner.copyFrom(this);
        return 0;
    }

    private void copyFrom(ScannerProperties other) {
        List<Property<Object>> mine = properties();
        List<Property<Object>> theirs = other.properties();
        for (int i = 0; i < mine.size(); i++) {
            mine.get(i).set(theirs.get(i).get());
        }
    }

    @SuppressWarnings("unchecked")
    private List<Property<Object>> properties() {
        List<Property<Object>> list = new ArrayList<>();
        try {
            for (Field group : getClass().getFields()) {
                for (Field field : group.getType().getFields()) {
                    list.add((Property<Object>) field.get(group.get(this)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }
}
