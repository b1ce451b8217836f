/*
 * Loads each emitted URL into the web mode fragment's web view. target is cast to WebModeFragment
 * on every change, so it must be one.
 */
package observers;

import androidx.lifecycle.Observer;

import com.jalvivia.udege.ui.webmode.WebModeFragment;

/**
 * Web mode's menuUrl observer: loads the value (the system's start page) in the page.
 */
public final class MenuUrlObserver implements Observer<String> {
    public final Object target; public final int kind;

    public MenuUrlObserver(Object target, int kind) {
        this.kind = kind; this.target = target;}

    @Override
    public void onChanged(String url) {
        ((WebModeFragment) target).webView.loadUrl(url);}}
