/*
 * Waits in the background until both the agenda and the server report have delivered, then ends
 * the registro screen's refresh or asks for a session recovery.
 */
package app.login;

import events.ConsumableEvent;

import android.os.AsyncTask;

import com.jalvivia.udege.ui.registro.RegistroViewModel;

import java.util.Map;

import app.task.TaskResult;
import logging.Logger;
import model.AgendaData;
import sgp.AgendaTask;
import sgp.ReportTask;

public class RegistroRefreshTask extends AsyncTask<Object, Object, Object> implements AgendaTask.AgendaListener, ReportTask.ServerListener {

    /**
     * Set under this object's lock by the two listener callbacks, and read by doInBackground while
     * it holds the same lock.
     */
    public boolean agendaLoaded = false;
    public boolean serverLoaded = false;
    public TaskResult agendaResult = new TaskResult();
    public TaskResult serverResult = new TaskResult();
    public final RefreshListener listener;

    public RegistroRefreshTask(RefreshListener listener) {
        this.listener = listener;
    }

    /**
     * May run on any thread; the lock orders the write, and notify wakes the waiting background
     * thread.
     */
    @Override
    public void setServerResult(TaskResult serverResult, Map<String, Object> photoDetails) {
        synchronized (this) {
            this.serverResult = serverResult;
            serverLoaded = true;
            notify();
        }
    }

    @Override
    public Object doInBackground(Object... params) {
        synchronized (this) {
            // The loop re-checks both flags after each wake-up, since one notify arrives per
            // result and wake-ups can be spurious.
            while (!(agendaLoaded && serverLoaded))
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop waits again, so only both results end
                    // the wait.
                    Logger.logError(e);
                };
        }
        return null;
    }

    @Override
    public void deliver(TaskResult agendaResult, AgendaData agendaData) {
        synchronized (this) {
            this.agendaResult = agendaResult;
            agendaLoaded = true;
            notify();
        }
    }

    @Override
    public void onPostExecute(Object result) {

        // The listener must be a RegistroViewModel, or this cast throws on the main thread.
        RegistroViewModel viewModel = (RegistroViewModel) listener;
        // An expired session in either result recovers it and repeats the refresh; otherwise the
        // refresh is over.
        if (agendaResult.errorType != 1 && serverResult.errorType != 1) {
            viewModel.refreshing.setValue(Boolean.FALSE);
            viewModel.inProgress.setValue(Boolean.FALSE);
            viewModel.loading = false;
        } else {
            viewModel.pendingEvent.setValue(new ConsumableEvent());
        }

    }

    /**
     * Marker type for the object passed to the constructor; it declares no methods.
     */
    public interface RefreshListener {

    }
}
