package app.converter;

import codec.ValueEncoder;

import java.util.ArrayList;

public final class ConverterList {
    /**
     * Raw list of ConverterEntry values, each pairing a class with the ValueEncoder used for it.
     */
    public final ArrayList entries = new ArrayList();

    public static final class ConverterEntry<T> {

        public final Class<T> type;
        public final ValueEncoder<T> converter;

        public ConverterEntry(Class<T> type, ValueEncoder<T> converter) {
            this.type = type;
            this.converter = converter;
        }
    }
}
