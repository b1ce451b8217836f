package app.ui.survey;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.r_2;

import app.session.AppState;
import app.forms.FormData;
import app.model.ConsumableEvent;
import app.model.TaskResult;
import sgp.ScheduleTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SurveysViewModel extends ViewModel implements ScheduleTask.ScheduleHost {
    public boolean autoRefresh = true;
    public boolean loading = false;
    public boolean hasError = false;
    public boolean dirty = false;
    public List<FormData> surveys = new ArrayList<>();

    public r_2<ConsumableEvent> surveyEvent = new r_2<>();
    public r_2<Boolean> busy = new r_2<>();
    public r_2<Boolean> syncing = new r_2<>();
    public r_2<Byte> state = new r_2<>();
    public TaskResult eventSource = new TaskResult();
    public r_2<ConsumableEvent> navigateEvent = new r_2<>();
    public r_2<ConsumableEvent> messageEvent = new r_2<>();

    public void refresh(boolean fromTimer) {
        Object busyValue = busy.e_4 == LiveData.k ? null : busy.e_4;
        Object val = syncing.e_4 == LiveData.k ? null : syncing.e_4;
        // Starts a request when none is running, or when one was explicitly requested
        if (((busyValue == null || !(Boolean) busyValue) && (val == null || !(Boolean) val)) || dirty) {
            dirty = false;
            busy.i(!fromTimer);
            syncing.i(fromTimer);
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("pidmp", AppState.instance.session.studentId);
            params.put("majrp", AppState.currentCareerName());
            new ScheduleTask(this, params).execute(AsyncTask.THREAD_POOL_EXECUTOR);
        }else if(fromTimer){syncing.i(false);}}}
