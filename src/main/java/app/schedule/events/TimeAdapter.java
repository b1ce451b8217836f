/*
 * Feeds a RecyclerView one TextView row per entry of hours, building each row in code at a fixed
 * 60 dp height so the labels line up with the week's columns; binding only sets the text. The list
 * is kept as passed, so changes to it need the usual adapter notifications to show.
 */
package app.schedule.events;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The hour list beside the week's columns: one row per hour, 60 dp tall like the columns' one dp
 * per minute.
 */
public final class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.HourHolder> {
    public final ArrayList<String> hours;
    /**
     * Only changes the text size; the labels arrive already formatted in hours.
     */
    public final boolean use12h;

    public TimeAdapter(ArrayList<String> hours, boolean use12h) {
        this.hours = hours;
        this.use12h = use12h;
    }

    /**
     * The TextView is the whole item view, so the holder keeps it directly instead of looking it
     * up.
     */
    public static final class HourHolder extends RecyclerView.ViewHolder {
        public final TextView label;

        public HourHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }

    @NonNull
    @Override
    public HourHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        // At density 2 the 60 dp row is 120 px tall.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, parent.getResources().getDisplayMetrics());
        label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // Text sits at the top of its row, level with the start of that hour.
        label.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // 9 sp with 12-hour labels, 10 sp otherwise.
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, use12h ? 9 : 10);
        return new HourHolder(label);
    }

    @Override
    public void onBindViewHolder(@NonNull HourHolder holder, int position) {
        holder.label.setText(hours.get(position));
    }

    @Override
    public int getItemCount() {
        // Read at each call, so it follows the current size of hours.
        return hours.size();
    }
}
