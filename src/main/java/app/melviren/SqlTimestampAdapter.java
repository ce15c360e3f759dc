/*
 * Maps java.sql.Timestamp through whichever Gson adapter is registered for java.util.Date. FACTORY
 * looks that adapter up from the Gson instance when it creates the timestamp adapter. read and
 * write then delegate to it, converting only between the two types.
 */
package app.melviren;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Date;

public final class SqlTimestampAdapter
extends TypeAdapter<Timestamp> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory(){

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            if (typeToken.getRawType() == Timestamp.class) {
                // The Date adapter is fetched from the same Gson, so any custom Date handling
                // registered there also applies to timestamps.
                return (TypeAdapter<T>) new SqlTimestampAdapter(gson.getAdapter(TypeToken.get(Date.class)));
            }
            return null;
        }
    };
    public final TypeAdapter<Date> dateAdapter;

    public SqlTimestampAdapter(TypeAdapter<Date> typeAdapter) {
        this.dateAdapter = typeAdapter;
    }

    @Override
    public Timestamp read(JsonReader jsonReader) throws IOException {
        Date date = this.dateAdapter.read(jsonReader);
        if (date != null) {
            // Only milliseconds carry over, so finer nanosecond precision is not restored on read.
            return new Timestamp(date.getTime());
        }
        return null;
    }

    @Override
    public void write(JsonWriter jsonWriter, Timestamp timestamp) throws IOException {
        // Timestamp is a subclass of java.util.Date, so it is passed straight to the Date adapter
        // with no conversion.
        this.dateAdapter.write(jsonWriter, timestamp);
    }
}
