package app.schedule.events;

import androidx.annotation.NonNull;

import java.util.Comparator;

/**
 * Orders Integer[] pairs by their first element only; passing any other type throws
 * ClassCastException.
 */
public final class SlotComparator implements Comparator {
    public static final SlotComparator INSTANCE = new SlotComparator();

    @Override
    public int compare(@NonNull Object o1, @NonNull Object o2) {
        Integer[] a1 = (Integer[]) o1;
        Integer[] a2 = (Integer[]) o2;
        return a1[0].compareTo(a2[0]);
    }
}
