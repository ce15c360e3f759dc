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
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class SqlDateAdapter
extends TypeAdapter<Date> {
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory(){

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.rawType == Date.class ? (TypeAdapter<T>) new SqlDateAdapter() : null;
        }
    };
    public final SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");

    public SqlDateAdapter() {
    }

    @Override
    public Date read(JsonReader jsonReader) {
        // 9 is the peeked token for a JSON null
        if (jsonReader.peek() == 9) {
            jsonReader.nextNull();
            return null;
        }
        String text = jsonReader.nextString();
        try {
            java.util.Date parsed;
            synchronized (this) {
                parsed = this.format.parse(text);
            }
            return new Date(parsed.getTime());
        }
        catch (ParseException parseException) {
            StringBuilder stringBuilder = MessageFormatter.concat("Failed parsing '", text, "' as SQL Date; at path ");
            stringBuilder.append(jsonReader.getPath());
            String message = stringBuilder.toString();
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
            text = this.format.format(date);
        }
        jsonWriter.value(text);
    }
}
