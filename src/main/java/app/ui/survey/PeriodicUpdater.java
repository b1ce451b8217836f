/*
 * Pushes the same script string into a LiveData once a second by reposting itself on the handler
 * while stopped is false.
 */
package app.ui.survey;

import android.os.Handler;

import androidx.lifecycle.MutableLiveData;

public class PeriodicUpdater implements Runnable{
    public boolean stopped;
    public final Handler handler;
    public final MutableLiveData<String> liveData;
    public final String script;

    @Override
    public void run() {
        if (!stopped) {
            liveData.setValue(script);
            handler.postDelayed(this, 1000);}}

    public PeriodicUpdater(Handler handler, MutableLiveData<String> liveData, String source) {
        // Starts stopped, so run does nothing until a caller clears stopped and posts it. Because
        // setValue must run on the main thread, the handler has to use the main looper.
        stopped = true;
        this.handler = handler;
        this.liveData = liveData;
        script = source;}}
