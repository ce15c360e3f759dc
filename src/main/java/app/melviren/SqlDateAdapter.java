/*
 * Converts java.sql.Date to and from JSON strings in the form "MMM d, yyyy" for Gson. FACTORY
 * supplies a fresh adapter only for that exact class. read and write share one SimpleDateFormat,
 * guarded by the adapter's own lock, and JSON null maps to Java null in both directions.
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
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlDateAdapter
extends TypeAdapter<Date> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory(){

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Returning null tells Gson that this factory does not handle the type, so Gson moves
            // on to other factories. Subclasses of Date are not matched.
            return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new SqlDateAdapter() : null;
        }
    };
    /**
     * The format uses the default locale and time zone, so month names must be in the device's
     * language.
     */
    public final SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");

    public SqlDateAdapter() {
    }

    @Override
    public Date read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        String text = jsonReader.nextString();
        try {
            java.util.Date parsed;
            // SimpleDateFormat keeps mutable parse state, so every access is serialized on the
            // adapter instance.
            synchronized (this) {
                parsed = this.format.parse(text);
            }
            return new Date(parsed.getTime());
        }
        catch (ParseException parseException) {
            StringBuilder stringBuilder = new StringBuilder("Failed parsing '").append(text).append("' as SQL Date; at path ");
            stringBuilder.append(jsonReader.getPath());
            String message = stringBuilder.toString();
            // Wraps the failure as a JsonSyntaxException that names the offending text and its
            // JSON path.
            throw new JsonSyntaxException(message, parseException);
        }
    }

    @Override
    public void write(JsonWriter jsonWriter, Date date) throws IOException {
        if (date == null) {
            jsonWriter.nullValue();
            return;
        }
        String text;
        synchronized (this) {
            // Formatting touches the same shared formatter, so it takes the same lock as read.
            text = this.format.format(date);
        }
        jsonWriter.value(text);
    }
}
