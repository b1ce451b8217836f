/*
 * Loads the bundled asset reg/script.js into script once, when the view model is built, and keeps
 * it with a few public state fields for the screen. Its Factory builds it from an Application.
 */
package com.jalvivia.udege.ui.registro;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScriptViewModel extends AndroidViewModel {

    public boolean active = true;
    public boolean scriptLoaded;
    public MutableLiveData<Boolean> pageLoading = new MutableLiveData<>();
    public String script = "";
    public List<String> messages = new ArrayList<>();
    public String url;

    public ScriptViewModel(Application application) {
        super(application);
        // Each line is appended with a newline, so the text ends with one even when the file does
        // not. On IOException script stays empty and the error is logged.
        try {
            StringBuilder sb = new StringBuilder();
            AssetManager assetManager = getBaseContext().getAssets();
            InputStream inFile = assetManager.open("reg/script.js");
            InputStreamReader streamReader = new InputStreamReader( inFile,StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            script = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError(e);
        }
    }

    /**
     * Asset access goes through the application's base context.
     */
    public final Context getBaseContext(){ return getApplication().getBaseContext(); }

    public static class Factory implements ViewModelProvider.Factory {

        public final Application application;

        public Factory(Application application){
            this.application = application;
        }

        /**
         * Ignores modelClass and always returns a ScriptViewModel.
         */
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new ScriptViewModel(application);
        }
    }
}
