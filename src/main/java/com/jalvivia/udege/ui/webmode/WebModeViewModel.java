/*
 * Prepares what a WebView screen needs: a WebViewClient that reports page progress, and three
 * injectors, each built from a bundled script and its own LiveData. The constructor reads
 * menu_script.js, night_mode_script.js and oferta_script.js from assets and fills their
 * placeholders. It hands each script to its injector together with the shared Handler. The client
 * posts a ViewModelTask for every loaded resource and clears loading when a page finishes. The
 * JavaScript-interface methods let page code set each injector's stopped flag.
 */
package com.jalvivia.udege.ui.webmode;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import tasks.ViewModelTask;

import app.session.AppState;

import injectors.MenuInjector;
import injectors.NightModeInjector;
import injectors.OfertaInjector;

import logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class WebModeViewModel extends AndroidViewModel {

    public boolean pageLoadPending = true;
    public boolean nightModeInjection = false;
    public final Handler handler;
    public MutableLiveData<Boolean> loading;
    public MutableLiveData<String> menuResult, menuUrl, nightModeScript, ofertaScript;
    public final MenuInjector menuInjector;
    public final NightModeInjector nightModeInjector;
    public final OfertaInjector ofertaInjector;
    public WebViewClient client;

    public WebModeViewModel(Application application) {
        super(application);
        // The no-argument Handler binds to the Looper of the thread that builds this view model;
        // the client and all three injectors post through it.
        handler = new Handler();
        loading = new MutableLiveData<>();
        menuResult = new MutableLiveData<>();
        menuUrl = new MutableLiveData<>();
        nightModeScript = new MutableLiveData<>();
        ofertaScript = new MutableLiveData<>();
        client = new WebViewClient(){
            @Override
            public void onLoadResource(WebView view, String url){
                // Every resource the page loads posts a ViewModelTask, which re-arms the view model's
                // injectors.
                handler.post(new ViewModelTask(WebModeViewModel.this, url, 2));
            }

            @Override
            public void onPageFinished(WebView view, String url){
                loading.setValue(false);
            }

            // Returning true keeps the WebView from loading the URL; only URLs ending in
            // aviso_priv are held back, and every other URL loads normally.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                return url.endsWith("aviso_priv");
            }
        };
        String menuScript = "";
        try {
            StringBuilder sb = new StringBuilder();
            AssetManager assetManager = getBaseContext().getAssets();
            InputStream inFile = assetManager.open("web/menu_script.js");
            InputStreamReader streamReader = new InputStreamReader( inFile,StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            menuScript = sb.toString();
            // Each user_majr placeholder becomes the current career name; on IOException
            // menuScript stays empty, and the injector gets an empty script.
            menuScript = menuScript.replace("user_majr", AppState.currentCareerName());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError(e);
        }
        menuInjector = new MenuInjector(handler, menuResult, menuScript);
        String nightScript = "";
        try {
            StringBuilder sb = new StringBuilder();
            AssetManager assetManager = getBaseContext().getAssets();
            InputStream inFile = assetManager.open("web/night_mode_script.js");
            InputStreamReader streamReader = new InputStreamReader( inFile,StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            nightScript = sb.toString();
            // frame_level is replaced with the fixed value 1 in the night-mode script.
            nightScript = nightScript.replace("frame_level","1");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError(e);
        }
        nightModeInjector = new NightModeInjector(handler, nightModeScript, nightScript);
        // This local shadows the ofertaScript field, which is why the injector below gets
        // this.ofertaScript for the LiveData and the local for the script text.
        String ofertaScript = "";
        try {
            StringBuilder sb = new StringBuilder();
            AssetManager assetManager = getBaseContext().getAssets();
            InputStream inFile = assetManager.open("web/oferta_script.js");
            InputStreamReader streamReader = new InputStreamReader( inFile,StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(streamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            ofertaScript = sb.toString();
            ofertaScript = ofertaScript.replace("user_majr", AppState.currentCareerName());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logError(e);
        }
        ofertaInjector = new OfertaInjector(handler, this.ofertaScript, ofertaScript);
    }

    public final Context getBaseContext(){ return getApplication().getBaseContext(); }

    /**
     * Annotated so page JavaScript can call it; such calls arrive on a WebView thread, not the
     * main thread. Each of these three methods only sets one injector's stopped flag.
     */
    @JavascriptInterface
    public void stopMenuInjector(){
        menuInjector.stopped = true;
    }

    @JavascriptInterface
    public void stopNightModeInjector(){
        nightModeInjector.stopped = true;
    }

    @JavascriptInterface
    public void stopOfertaInjector(){
        ofertaInjector.stopped = true;
    }

    public static class Factory implements ViewModelProvider.Factory {

        public final Application application;

        public Factory(Application application){
            this.application = application;
        }

        /**
         * Ignores modelClass and always returns a WebModeViewModel.
         */
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new WebModeViewModel(application);
        }
    }
}
