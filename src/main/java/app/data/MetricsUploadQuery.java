/*
 * Reads the stored last metrics upload time from the single global_log_event_state row.
 * MetricsRowReader turns it into a MetricsState together with this query's uploadMs. The object
 * passed to mapRows must be an open SQLiteDatabase.
 */
package app.data;

import android.database.sqlite.SQLiteDatabase;

import metrics.MetricsState;

public final class MetricsUploadQuery implements Database.RowMapper {
    public final long uploadMs;

    public MetricsUploadQuery(long uploadMs) {
        this.uploadMs = uploadMs;
    }

    @Override
    public final Object mapRows(Object obj) {
        long uploadMs = this.uploadMs;
        return (MetricsState) Database.mapCursor(((SQLiteDatabase) obj).rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]), new MetricsRowReader(uploadMs));
    }
}
