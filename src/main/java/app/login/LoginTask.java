package app.login;

import android.os.AsyncTask;
import android.support.v4.media.c_2;

import com.jalvivia.udege.ui.registro.RegistroViewModel;

import java.util.Map;

import data.AgendaData;
import result.TaskResult;
import sgp.AgendaTask;
import sgp.ServerTask;
import util.Logger;

public class LoginTask extends AsyncTask<Object, Object, Object> implements AgendaTask.AgendaListener, ServerTask.ServerListener {

    public boolean userLoaded = false;
    public boolean serverLoaded = false;
    public TaskResult userResult = new TaskResult();
    public TaskResult serverResult = new TaskResult();
    public final LoginListener listener;

    public LoginTask(LoginListener listener) {
        this.listener = listener;
    }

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
            while (!(userLoaded && serverLoaded))
                try {
                    wait();
                } catch (InterruptedException e) {
                    Logger.log(e);
                };
        }
        return null;
    }

    @Override
    public void deliver(TaskResult userResult, AgendaData agendaData) {
        synchronized (this) {
            this.userResult = userResult;
            userLoaded = true;
            notify();
        }
    }

    @Override
    public void onPostExecute(Object result) {

        RegistroViewModel viewModel = (RegistroViewModel) listener;
        if (userResult.status != 1 && serverResult.status != 1) {
            viewModel.loading.i(Boolean.FALSE);
            viewModel.progress.i(Boolean.FALSE);
            viewModel.busy = false;
        } else {
            c_2.d(viewModel.pendingAction);
        }

    }

    public interface LoginListener {

    }
}
