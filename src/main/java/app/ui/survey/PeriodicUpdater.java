package app.ui.survey;

import android.os.Handler;

import androidx.lifecycle.MutableLiveData;

public class PeriodicUpdater implements Runnable{
    public boolean running;
    public final Handler handler;
    public final MutableLiveData<String> liveData;
    public final String message;

    @Override
    public void run() {
        if (!running) {
            liveData.setValue(message);
            handler.postDelayed(this, 1000);}}

    public PeriodicUpdater(Handler handler, MutableLiveData<String> liveData, String str) {
        running = true;
        this.handler = handler;
        this.liveData = liveData;
        message = str;}}
