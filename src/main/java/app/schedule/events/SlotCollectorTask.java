/*
 * Runs as a plain Runnable and publishes through postValue, which LiveData accepts from any
 * thread, so it can run off the main thread. Each run builds a fresh list of [start, end] pairs.
 */
package app.schedule.events;

import java.util.ArrayList;
import java.util.Collections;

import com.jalvivia.udege.ui.horario.ProfessorViewModel;

import app.model.Course;
import model.ClaseHorario;
import lombok.RequiredArgsConstructor;

/**
 * Collects the distinct, non-empty slots of a course's sessions, sorts them by their first
 * value and publishes them to the view model.
 */
@RequiredArgsConstructor
public final class SlotCollectorTask implements Runnable {
    public final ProfessorViewModel viewModel;
    public final Course schedule;

    @Override
    public void run() {
        ArrayList<Integer[]> slots = new ArrayList<>();
        for (ClaseHorario session : schedule.entries) {
            int start = session.getInteger((byte) 17);
            int end = session.getInteger((byte) 18);
            // A zero in either field drops the session. In the check below, Integer is compared
            // with int by unboxing, so values are compared, not references. Example: sessions
            // (700, 900), (700, 900) and (0, 900) yield one slot.
            boolean add = start != 0 && end != 0;
            for (Integer[] slot : slots) {
                if (slot[0] == start && slot[1] == end) {
                    add = false;
                    break;
                }
            }
            if (add) {
                slots.add(new Integer[]{start, end});
            }
        }
        // Sorting uses the start only; Collections.sort is stable, so slots with equal starts keep
        // the order they were found in.
        Collections.sort(slots, SlotComparator.INSTANCE);
        viewModel.periodRangesLive.postValue(slots);
    }
}
