package android.support.v4.media;

import androidx.lifecycle.MutableLiveData;

import events.ConsumableEvent;

/**
 * The app's own helpers that the shrinker moved out of their callers into this package (not a library class):
 * string joins and firing a fresh one-shot event. d() sets the value, so it runs on the main thread.
 */
public final class c_2 {
    public static String a(String first, String second) {
        return first + second;
    }

    public static StringBuilder c(String start) {
        return new StringBuilder(start);
    }

    public static void d(MutableLiveData<ConsumableEvent> liveData) {
        liveData.setValue(new ConsumableEvent());
    }
}
