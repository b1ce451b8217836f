/*
 * Orders Integer[] pairs by their first element, ascending. One shared instance is reused, and
 * arguments of any other type throw ClassCastException.
 */
package app.schedule.events;

import androidx.annotation.NonNull;

import java.util.Comparator;

public final class SlotComparator implements Comparator {
    public static final SlotComparator INSTANCE = new SlotComparator();

    @Override
    public int compare(@NonNull Object o1, @NonNull Object o2) {
        Integer[] first = (Integer[]) o1;
        Integer[] second = (Integer[]) o2;
        return first[0].compareTo(second[0]);
    }
}
