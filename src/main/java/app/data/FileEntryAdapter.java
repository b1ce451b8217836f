/*
 * Decodes file entries from two sources: cursor rows become built Course entries, and a JSON
 * object becomes a FileContents. Both paths store binary data as Base64 text and decode it here.
 * The single INSTANCE holds no state, so it can be shared.
 */
package app.data;

import android.database.Cursor;
import android.util.Base64;
import android.util.JsonReader;

import convert.Converters;
import encoder.ReaderContext;
import encoding.TextValue;
import json.JsonAdapters;
import model.Course;
import model.CourseValue;
import report.FileContents;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public final class FileEntryAdapter implements Database.RowMapper, JsonAdapters.JsonDecoder {
    public static final FileEntryAdapter INSTANCE = new FileEntryAdapter();

    @Override
    public Object mapRows(Object obj) {
        Cursor cursor = (Cursor) obj;
        TextValue emptyText = Database.EMPTY_TEXT;
        ArrayList arrayList = new ArrayList();
        // Each row gives a name (column 1), a kind code converted by Converters.toType (column 2)
        // and Base64 bytes (column 3). Column 0 is not read.
        while (cursor.moveToNext()) {
            Course.EventBuilder newBuilder = Course.newBuilder();
            newBuilder.setName(cursor.getString(1));
            newBuilder.setKind(Converters.toType(cursor.getInt(2)));
            String string = cursor.getString(3);
            // Flag 0 is Base64.DEFAULT; a null column keeps the entry's bytes null instead of
            // failing.
            byte[] bytes = string == null ? null : Base64.decode(string, 0);
            CourseValue.PayloadEntryBuilder entryBuilder = (CourseValue.PayloadEntryBuilder) newBuilder;
            entryBuilder.bytes = bytes;
            arrayList.add(entryBuilder.build());
        }
        return arrayList;
    }

    /**
     * Expects an object with "filename" and "contents" keys in any order. Other keys are skipped,
     * and a repeated key keeps its last value.
     */
    @Override
    public Object readFrom(JsonReader jsonReader) throws IOException {
        ReaderContext readerContext = JsonAdapters.READER_CONTEXT;
        jsonReader.beginObject();
        String filename = null;
        byte[] contents = null;
        while (jsonReader.hasNext()) {
            String nextName = jsonReader.nextName();
            Objects.requireNonNull(nextName);
            if (nextName.equals("filename")) {
                filename = jsonReader.nextString();
                Objects.requireNonNull(filename, "Null filename");
            } else if (nextName.equals("contents")) {
                // Flag 2 is Base64.NO_WRAP, so the JSON value is decoded as one unbroken line.
                contents = Base64.decode(jsonReader.nextString(), 2);
                Objects.requireNonNull(contents, "Null contents");
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        // The names of any absent fields are gathered here. If both are absent, " filename" is
        // taken first and " contents" follows, so the exception names every missing field at once.
        String missing = "";
        if (filename == null) {
            missing = " filename";
        }
        if (contents == null) {
            missing = android.support.v4.media.c_2.a(missing, " contents");
        }
        if (missing.isEmpty()) {
            return new FileContents(filename, contents, null);
        }
        throw new IllegalStateException(android.support.v4.media.c_2.a("Missing required properties:", missing));
    }
}
