/*
 * Static helpers. concat and newBuilder wrap plain string concatenation and StringBuilder
 * creation. fireEvent publishes a new pending ConsumableEvent, so each observer reacts to it once.
 */
package common;

import androidx.lifecycle.MutableLiveData;

import events.ConsumableEvent;

/**
 * Small helpers shared by the app's callers: string joins and firing a fresh one-shot event.
 * fireEvent() sets the value, so it runs on the main thread.
 */
public final class Helpers {
    public static String concat(String first, String second) {
        return first + second;
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static void fireEvent(MutableLiveData<ConsumableEvent> liveData) {
        liveData.setValue(new ConsumableEvent());
    }
}
