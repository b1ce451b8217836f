/*
 * Turns each row of an event query cursor into a StoredEvent and appends it to a caller-supplied
 * list. An event's payload bytes come either from the row itself or from a second query on
 * event_payloads, so the collector needs the Database to issue that query. The returned value is
 * always null; the list is the result.
 */
package app.data;

import android.database.Cursor;

import encoding.TextValue;
import model.Course;
import model.Event;
import model.EventValue;
import model.Payload;
import util.BlobConverter;

import java.util.List;
import java.util.Objects;

public final class EventRowCollector implements Database.RowMapper {
    public final Database database;
    public final List events;
    public final Course eventFactory;

    /**
     * The list is filled in place, so the caller must pass a mutable list and read it after the
     * query has run.
     */
    public EventRowCollector(Database database, List list, Course course) {
        this.database = database;
        this.events = list;
        this.eventFactory = course;
    }

    @Override
    public final Object mapRows(Object obj) {
        Database database = this.database;
        List eventsOut = this.events;
        Course factory = this.eventFactory;
        Cursor cursor = (Cursor) obj;
        // Fails before any row is read rather than partway through, when a split payload first
        // needs the database.
        Objects.requireNonNull(database);
        while (cursor.moveToNext()) {
            long id = cursor.getLong(0);
            // Column 7 tells whether the payload is inline (column 5) or split into event_payloads rows.
            int storesInline = cursor.getInt(7) != 0 ? 1 : 0;
            Event.Builder builder = Event.newBuilder();
            builder.setTitle(cursor.getString(1));
            builder.setStart(cursor.getLong(2));
            builder.setEnd(cursor.getLong(3));
            if (storesInline != 0) {
                String text = cursor.getString(4);
                // A null text column becomes the shared Database.EMPTY_TEXT rather than a
                // TextValue holding null.
                builder.setPayload(new Payload(text == null ? Database.EMPTY_TEXT : new TextValue(text), cursor.getBlob(5)));
            } else {
                String text = cursor.getString(4);
                // The row id selects the payload pieces, which are passed to BlobConverter in
                // sequence_num order, so piece 0 comes before piece 1.
                builder.setPayload(new Payload(text == null ? Database.EMPTY_TEXT : new TextValue(text),
                        (byte[]) Database.mapCursor(database.getReadableDatabase().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(id)}, null, null, "sequence_num"), BlobConverter.INSTANCE)));
            }
            // Column 6 is nullable; a null leaves the builder's code unset instead of storing 0.
            if (!cursor.isNull(6)) {
                Integer code = cursor.getInt(6);
                ((EventValue.Builder) builder).code = code;
            }
            Event event = builder.build();
            eventsOut.add(new StoredEvent(id, factory, event));
        }
        return null;
    }
}
