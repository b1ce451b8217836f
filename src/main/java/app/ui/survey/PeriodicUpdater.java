package app.ui.survey;

import android.os.Handler;

import androidx.lifecycle.r_2;

public class PeriodicUpdater implements Runnable{
    public boolean running;
    public final Handler handler;
    public final r_2<String> liveData;
    public final String message;

    @Override
    public void run() {
        if (!running) {
            liveData.i(message);
            handler.postDelayed(this, 1000);}}

    public PeriodicUpdater(Handler handler, r_2<String> liveData, String str) {
        running = true;
        this.handler = handler;
        this.liveData = liveData;
        message = str;}}
