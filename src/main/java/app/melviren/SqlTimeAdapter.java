package app.melviren;

import app.util.MessageFormatter;

import app.typetoken.TypeToken;
import app.gson.Gson;
import app.gson.JsonSyntaxException;
import app.gson.TypeAdapter;
import app.gson.TypeAdapterFactory;

import app.jsonstream.JsonReader;
import app.jsonstream.JsonWriter;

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
            return typeToken.rawType == Time.class ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
        }
    };
    public final SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss a");

    public SqlTimeAdapter() {
    }

    @Override
    public Time read(JsonReader jsonReader) {
        // 9 is the peeked token for a JSON null
        if (jsonReader.peek() == 9) {
            jsonReader.nextNull();
            return null;
        }
        String text = jsonReader.nextString();
        try {
            synchronized (this) {
                Date parsed = this.format.parse(text);
                return new Time(parsed.getTime());
            }
        }
        catch (ParseException parseException) {
            StringBuilder stringBuilder = MessageFormatter.concat("Failed parsing '", text, "' as SQL Time; at path ");
            stringBuilder.append(jsonReader.getPath());
            String message = stringBuilder.toString();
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
            text = this.format.format(time);
        }
        jsonWriter.value(text);
    }
}
