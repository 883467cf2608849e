/*
 * Gson adapter that converts between java.util.Date and ISO-8601 text in UTC, mapping JSON null to
 * and from a null Date.
 */
package com.zalterel.android.model;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

public final class DateTypeAdapter extends TypeAdapter {
    String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    @Override
    public final Object read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        String text = reader.nextString();
        // Text without an offset is read as UTC, while text with an offset is converted by it,
        // before the result becomes a Date instant.
        return ISODateTimeFormat.dateTimeParser().withZoneUTC().parseDateTime(text).toDate();
    }

    @Override
    public final void write(JsonWriter writer, Object obj) throws IOException {
        Date date = (Date) obj;
        if (date == null) {
            writer.nullValue();
            return;
        }

        // convertLocalToUTC moves the instant back by the default zone's offset, and formatting in
        // that zone adds it again, so the printed fields are UTC time to match the literal Z. In
        // UTC+2, an instant at 10:00 UTC shifts to 08:00 UTC and prints as 10:00:00.000Z.
        writer.value(new DateTime(DateTimeZone.getDefault().convertLocalToUTC(date.getTime(), false)).toString(DateTimeFormat.forPattern(this.pattern)));
    }
}
