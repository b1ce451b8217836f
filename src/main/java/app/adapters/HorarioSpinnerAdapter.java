/*
 * Backs the period drop-down with a fixed array. It replaces ArrayAdapter's filter with one that
 * ignores the typed text and hands back the whole array.
 */
package app.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

/**
 * The period drop-down's items. Its filter always gives every item, so the list stays whole
 * whatever text the field shows.
 */
public final class HorarioSpinnerAdapter<T> extends ArrayAdapter<T> {
    public final T[] items;

    public HorarioSpinnerAdapter(Context context, int layout, T[] items) {
        super(context, layout, items);
        this.items = items;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The constraint is never read, so typing in the field cannot hide any item.
                results.values = items;
                results.count = items.length;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults ignores results and just redraws, since the adapter's data never
                // changed.
                notifyDataSetChanged();
            }
        };
    }
}
