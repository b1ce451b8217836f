/*
 * Passes each emitted value unchanged to the web mode fragment's web view loadUrl. target is cast
 * to WebModeFragment on every change, so it must be one.
 */
package observers;

import androidx.lifecycle.Observer;

import com.jalvivia.udege.ui.webmode.WebModeFragment;

/**
 * Web mode's ofertaScript observer: loads the value (the oferta injector's script) in the page.
 */
public final class OfertaScriptObserver implements Observer<String> {
    public final Object target; public final int kind;

    public OfertaScriptObserver(Object target, int kind) {
        this.kind = kind; this.target = target;}

    @Override
    public void onChanged(String url) {
        ((WebModeFragment) target).webView.loadUrl(url);}}
