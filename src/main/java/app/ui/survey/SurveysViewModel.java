/*
 * Holds the survey list's state and starts SurveysTask loads. Connectivity changes decide when the
 * first load runs, and refresh keeps requests from overlapping. busy and syncing tell a
 * user-started load from a timer-driven one. The LiveData fields carry state and one-shot events
 * to the fragment's observers.
 */
package app.ui.survey;

import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.session.AppState;
import app.forms.FormData;
import events.ConsumableEvent;
import app.task.TaskResult;
import sgp.SurveysTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SurveysViewModel extends ViewModel implements SurveysTask.SurveysHost {
    public boolean autoRefresh = true;
    public boolean connected = false;
    public boolean hasError = false;
    public boolean dirty = false;
    public List<FormData> surveys = new ArrayList<>();

    public MutableLiveData<ConsumableEvent> surveyEvent = new MutableLiveData<>();
    public MutableLiveData<Boolean> busy = new MutableLiveData<>();
    public MutableLiveData<Boolean> syncing = new MutableLiveData<>();
    public MutableLiveData<Byte> state = new MutableLiveData<>();
    public TaskResult eventSource = new TaskResult();
    public MutableLiveData<ConsumableEvent> navigateEvent = new MutableLiveData<>();
    public MutableLiveData<ConsumableEvent> messageEvent = new MutableLiveData<>();

    /** connected follows the network; the first connection (or one after a missed refresh) loads the list. */
    public void onConnectionChanged(Boolean available) {
        connected = available != null && available;
        // After a successful first load, losing and regaining the connection starts no load, since
        // autoRefresh and hasError are false. Once hasError has been set, the next reconnect
        // retries one time.
        if (connected && (autoRefresh || hasError)) {
            autoRefresh = false;
            hasError = false;
            refresh(false);}}

    public void refresh(boolean fromTimer) {
        Boolean busyValue = busy.getValue();
        Boolean syncingValue = syncing.getValue();
        // Starts a request when none is running, or when one was explicitly requested
        if (((busyValue == null || !busyValue) && (syncingValue == null || !syncingValue)) || dirty) {
            dirty = false;
            // Exactly one of busy and syncing becomes true, depending on who asked for the load.
            busy.setValue(!fromTimer);
            syncing.setValue(fromTimer);
            // LinkedHashMap keeps pidmp ahead of majrp, in the order they are put.
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("pidmp", AppState.instance.session.pidm);
            params.put("majrp", AppState.currentCareerName());
            // The thread pool executor lets this task run alongside other AsyncTasks rather than
            // queue behind them on the default serial executor.
            new SurveysTask(this, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else if(fromTimer){syncing.setValue(false);}}}
