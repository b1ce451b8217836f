/*
 * Drives the registration screen. It starts ReportTask, AgendaTask and RegistroRefreshTask work on
 * the thread pool and turns their callbacks into LiveData values and one-shot events for the UI.
 * refresh launches one refresh task plus agenda and report requests that share it. handleResponse
 * stores the page data (cycle title, registered subjects, form and delete parameters) that
 * saveSelection and deleteItem later send back, and deliver records the outcome of an agenda
 * result. mode marks the running request: 0 for a refresh, 1 for saving a selection, 2 for a
 * deletion. The plain boolean fields change without notifying any observer.
 */
package com.jalvivia.udege.ui.registro;

import common.Helpers;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import model.AgendaData;
import model.MateriaData;
import app.database.AgendaTable;
import app.login.RegistroRefreshTask;
import app.session.AppState;
import app.ui.handlers.DataLoadRunnable;
import logging.Logger;
import events.ConsumableEvent;
import app.task.TaskResult;
import sgp.AgendaTask;
import sgp.ReportTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * View model for the registration screen; it is the listener for ReportTask, AgendaTask and
 * RegistroRefreshTask results, so the callbacks below arrive from those tasks.
 */
public class RegistroViewModel extends AndroidViewModel implements ReportTask.Listener, AgendaTask.AgendaListener, RegistroRefreshTask.RefreshListener {

    public boolean formEnabled = true;
    public boolean submitEnabled = true;
    /**
     * Set to true by refresh and read in handleResponse, where while true it suppresses
     * pendingEvent and the final inProgress reset.
     */
    public boolean loading = false;
    public MutableLiveData<String> message = new MutableLiveData<>();
    public MutableLiveData<Boolean> inProgress = new MutableLiveData<>();
    public MutableLiveData<Boolean> refreshing = new MutableLiveData<>();
    public MutableLiveData<ConsumableEvent> pendingEvent = new MutableLiveData<>();
    public MutableLiveData<List<MateriaData>> materias = new MutableLiveData<>();
    /**
     * Outcome of the last page response: 0 when subjects were found, 1 for an empty subject list,
     * -1 for a general failure, -3 for errorType 2.
     */
    public MutableLiveData<Byte> statusCode = new MutableLiveData<>();
    public MutableLiveData<AgendaData> submitResult = new MutableLiveData<>();
    /**
     * 0 after a successful agenda delivery, -2 after a status-0 result whose errorType is not 1.
     */
    public MutableLiveData<Byte> submitStatus = new MutableLiveData<>();
    /**
     * Both maps are replaced by each status-1 handleResponse with whatever the page holds, so they
     * become null when the page lacks the key.
     */
    public Map<String, Object> formParams = new LinkedHashMap<>();
    public Map<String, Object> deleteParams = new LinkedHashMap<>();
    public List<String> subjects;
    public MutableLiveData<ConsumableEvent> refreshEvent = new MutableLiveData<>();
    public MutableLiveData<Boolean> validationState = new MutableLiveData<>();
    /**
     * Only deleteItem reads this; when false it fires errorEvent instead of sending anything.
     */
    public boolean connected = false;
    public MutableLiveData<ConsumableEvent> errorEvent = new MutableLiveData<>();
    public MutableLiveData<ConsumableEvent> successEvent = new MutableLiveData<>();
    public MutableLiveData<ConsumableEvent> logoutEvent = new MutableLiveData<>();
    /**
     * Lets refresh start even while inProgress or refreshing is true; it is cleared as soon as a
     * refresh starts.
     */
    public boolean pendingRefresh = false;
    public byte mode = 0;
    public List<String> selectedIds = new ArrayList<>();
    public String selectedItem = "";

    public RegistroViewModel(Application application) {
        super(application);
    }

    @Override
    public void handleResponse(TaskResult result, Map<String, Object> page){
        // getValue() is null while no value was ever set
        Object previous = validationState.getValue();
        // True only when the previous validation state was a status-1 result; it gates the logout
        // event below, so this read must come before the setValue that follows.
        boolean wasInProgress = Boolean.TRUE.equals(previous);
        validationState.setValue(result.status == 1);
        // Only status 1 carries page data; status 0 is split by errorType, and any other status
        // skips the switch and reaches only the final inProgress check.
        switch(result.status){
            case 0:
                // errorType 2 only reports -3 and sets no message; errorType 1 is left to the
                // pendingEvent branch.
                if(result.errorType == 2){
                    statusCode.setValue((byte) -3);
                } else if(result.errorType != 1) {
                    // Any errorType other than 1 or 2 resets the title, reports -1, and fires
                    // logoutEvent only when the previous response had succeeded.
                    message.setValue("Registro");
                    statusCode.setValue((byte) -1);
                    if(wasInProgress) Helpers.fireEvent(logoutEvent);
                } else if(!loading){
                    // errorType 1 fires pendingEvent only when no refresh has set loading.
                    Helpers.fireEvent(pendingEvent);
                }
                break;
            case 1:
                // A missing ciclo leaves message unchanged.
                Object ciclo = page.get("ciclo");
                if(ciclo != null) {
                    try {
                        String cicloString = String.valueOf(ciclo);
                        if (!cicloString.isEmpty()) {
                            // cycle codes ending in 10 or 20 are shown as -A or -B
                            String baseCiclo = cicloString.substring(0, cicloString.length() - 2);
                            // Example: "202310" becomes "2023-A" and "202320" becomes "2023-B";
                            // other values of two or more characters keep their full text in the
                            // title.
                            if (cicloString.endsWith("10")) {
                                cicloString = baseCiclo + "-A";
                            } else if (cicloString.endsWith("20")) {
                                cicloString = baseCiclo + "-B";
                            }
                            message.setValue("Registro "+cicloString);
                        }
                    } catch (Exception e){
                        // A one-character ciclo makes substring throw; the exception is logged
                        // here and message keeps its old value.
                        Logger.logError(e);
                    }
                }
                Object listObtained = page.get("materias_registradas");
                if(listObtained != null) {
                    // An empty list gives statusCode 1, a non-empty one gives 0.
                    statusCode.setValue((byte) (((List) listObtained).size() == 0 ? 1 : 0));
                    materias.setValue((List<MateriaData>) listObtained);
                }
                // saveSelection and deleteItem send these maps as they stand, so they always use
                // the parameters of the latest successful response.
                formParams = (Map<String, Object>) page.get("forma_params");
                deleteParams = (Map<String, Object>) page.get("borrar_params");
        }
        // inProgress is cleared on every outcome except errorType 1 or while loading is true, so
        // an unknown status still stops the progress indicator when not loading.
        if(!loading && result.errorType != 1) inProgress.setValue(false);
    }

    /**
     * On status 1 it publishes the agenda with status 0, stores it through DataLoadRunnable into
     * AgendaTable and disables form and submit. On status 0 with errorType other than 1 it
     * publishes the agenda with status -2. Other statuses change nothing.
     */
    @Override
    public void deliver(TaskResult result, AgendaData agenda){
        switch(result.status){
            case 1:
                submitStatus.setValue((byte) 0);
                submitResult.setValue(agenda);
                // run() is called directly, so the store happens on the thread delivering this
                // callback, before the form flags change.
                new DataLoadRunnable(new AgendaTable(getAppContext()), agenda, 1).run();
                formEnabled = false;
                submitEnabled = false;
                break;
            case 0:
                if(result.errorType != 1) {
                    submitStatus.setValue((byte) -2);
                    submitResult.setValue(agenda);
                }
        }
    }

    /**
     * Deletion needs connected and uses deleteParams from the last successful response; otherwise only
     * errorEvent is raised.
     */
    public void deleteItem(String item){
        if(connected) {
            // mode 2 marks a deletion; refresh sets 0 and saveSelection sets 1.
            mode = 2;
            selectedItem = item;
            inProgress.setValue(true);
            new ReportTask(this, deleteParams, selectedItem).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Helpers.fireEvent(errorEvent);
        }
    }

    /**
     * Starts a full reload unless inProgress or refreshing is already true, with pendingRefresh
     * forcing it through, and returns true only when the tasks were launched. show picks the
     * indicator: refreshing when true, inProgress when false.
     */
    public boolean refresh(boolean show){
        boolean busy = Boolean.TRUE.equals(inProgress.getValue())
                || Boolean.TRUE.equals(refreshing.getValue());
        if(!busy || pendingRefresh) {
            pendingRefresh = false;
            // AgendaTask and ReportTask receive this same RegistroRefreshTask instance.
            RegistroRefreshTask loginTask = new RegistroRefreshTask(this);
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if (!show) inProgress.setValue(true);
            if (show) refreshing.setValue(true);
            Map<String, Object> scheduleParams = new LinkedHashMap<>();
            // Set before the agenda and report tasks start, so their responses skip the inProgress
            // reset in handleResponse.
            loading = true;
            mode = 0;
            // Each task gets its own map with the same session pidm and current career name.
            scheduleParams.put("pidmp", AppState.instance.session.pidm);
            scheduleParams.put("majrp", AppState.currentCareerName());
            new AgendaTask(this, loginTask, scheduleParams).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Map<String, Object> reportParams = new LinkedHashMap<>();
            reportParams.put("pidmp", AppState.instance.session.pidm);
            reportParams.put("majrp", AppState.currentCareerName());
            new ReportTask(this, loginTask, reportParams).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        }
        return false;
    }

    /**
     * Sends the selected ids with formParams from the last page response, and fires refreshEvent
     * right after launching the task, not after its result arrives.
     */
    public void saveSelection(List<String> selected){
        mode = 1;
        selectedIds = selected;
        inProgress.setValue(true);
        new ReportTask(this, formParams, selectedIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Helpers.fireEvent(refreshEvent);
    }

    /**
     * Used by deliver to open AgendaTable with the application context.
     */
    public final Context getAppContext(){
        return getApplication().getApplicationContext();
    }

    public static class Factory implements ViewModelProvider.Factory{

        public final Application application;

        public Factory(Application application){
            this.application = application;
        }

        /**
         * Ignores modelClass and always builds a RegistroViewModel; the unchecked cast holds only
         * when that class is requested.
         */
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new RegistroViewModel(application);
        }
    }
}
