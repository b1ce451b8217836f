/*
 * Handles connectivity changes for web mode. It reads and clears the view model's pageLoadPending
 * flag and sets its loading and menuUrl live data, which MenuUrlObserver turns into a page load.
 */
package observers;

import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.Observer;

import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.webmode.WebModeFragment;
import com.jalvivia.udege.ui.webmode.WebModeViewModel;

/**
 * Web mode's network observer: while the start page is still to load, shows the offline panel
 * without a network, and with one loads the system's start page once.
 */
public final class NetworkObserver implements Observer<Boolean> {
    public static final String START_URL = "http://siiauescolar.ixtavel.udg.mx/wus/gupprincipal.inicio";
    public final Object target; public final int kind;

    public NetworkObserver(Object target, int kind) {
        this.kind = kind; this.target = target;}

    @Override
    public void onChanged(Boolean value) {
        WebModeFragment fragment = (WebModeFragment) target;
        WebModeViewModel viewModel = fragment.viewModel;
        boolean isConnected = value != null && value;
        // Null counts as disconnected. Once the start page has been requested, pageLoadPending
        // stays false, so this panel cannot show again.
        boolean offline = viewModel.pageLoadPending && !isConnected;
        if (offline) {
            fragment.stateIcon.setImageDrawable(AppCompatResources.getDrawable(fragment.requireContext(), R.drawable.alert_vector));
            fragment.stateHeadline.setText(R.string.web_mode_offline_headline);
            fragment.stateMessage.setText(R.string.web_mode_offline_message);}
        // The panel is hidden in every case except offline, so a reconnect removes it.
        fragment.stateLayout.setVisibility(offline ? View.VISIBLE : View.GONE);
        if (viewModel.pageLoadPending && isConnected) {
            // Cleared before menuUrl is set, so later connected events do not request the page
            // again.
            viewModel.pageLoadPending = false;
            viewModel.loading.setValue(true);
            viewModel.menuUrl.setValue(START_URL);}}}
