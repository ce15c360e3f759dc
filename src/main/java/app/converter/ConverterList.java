package app.converter;

import com.bumptech.glide.load.Encoder;

import java.util.ArrayList;

public final class ConverterList {
    /**
     * Raw list of ConverterEntry values, each pairing a class with the Encoder used for it.
     */
    public final ArrayList entries = new ArrayList();

    public static final class ConverterEntry<T> {

        public final Class<T> type;
        public final Encoder<T> converter;

        public ConverterEntry(Class<T> type, Encoder<T> converter) {
            this.type = type;
            this.converter = converter;
        }
    }
}
