/*
 * Reads the first column of the cursor's first row as a long and pairs it with the upload time
 * given at construction to build a MetricsState.
 */
package app.data;

import android.database.Cursor;

import metrics.MetricsState;

public final class MetricsRowReader implements Database.RowMapper {
    public final long uploadMs;

    public MetricsRowReader(long uploadMs) {
        this.uploadMs = uploadMs;
    }

    @Override
    public final Object mapRows(Object obj) {
        long uploadMs = this.uploadMs;
        Cursor cursor = (Cursor) obj;
        cursor.moveToNext();
        return new MetricsState(cursor.getLong(0), uploadMs);
    }
}
