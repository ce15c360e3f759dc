/*
 * Converts java.sql.Time to and from JSON strings in the 12-hour form "hh:mm:ss a" for Gson.
 * FACTORY supplies a fresh adapter only for that exact class. read and write share one
 * SimpleDateFormat under the adapter's lock, and JSON null maps to Java null in both directions.
 */
package app.melviren;

import com.google.gson.stream.JsonToken;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SqlTimeAdapter
extends TypeAdapter<Time> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory(){

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Returning null lets Gson fall through to other factories for every type except Time
            // itself.
            return typeToken.getRawType() == Time.class ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
        }
    };
    /**
     * hh is the 12-hour clock and a is the AM/PM marker, as in "03:15:00 PM", and the locale and
     * time zone are the device defaults.
     */
    public final SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a");

    public SqlTimeAdapter() {
    }

    @Override
    public Time read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        String text = jsonReader.nextString();
        try {
            synchronized (this) {
                // Parsing uses the one shared SimpleDateFormat, which is not built for concurrent
                // use, so it runs under the adapter's lock.
                Date parsed = this.format.parse(text);
                return new Time(parsed.getTime());
            }
        }
        catch (ParseException parseException) {
            StringBuilder stringBuilder = new StringBuilder("Failed parsing '").append(text).append("' as SQL Time; at path ");
            stringBuilder.append(jsonReader.getPath());
            String message = stringBuilder.toString();
            // Wraps the failure as a JsonSyntaxException that names the offending text and its
            // JSON path.
            throw new JsonSyntaxException(message, parseException);
        }
    }

    @Override
    public void write(JsonWriter jsonWriter, Time time) throws IOException {
        if (time == null) {
            jsonWriter.nullValue();
            return;
        }
        String text;
        synchronized (this) {
            // Formatting touches the shared formatter too, so it takes the same lock as read.
            text = this.format.format(time);
        }
        jsonWriter.value(text);
    }
}
