/*
 * Flips the fragment's night variant, recomputes the injection flag from the new variant and the
 * device's UI mode, then reloads.
 */
package toggle;

import android.content.res.Configuration;
import android.view.View;

import com.jalvivia.udege.ui.webmode.WebModeFragment;

/**
 * Web mode's toggle: switches the night variant, and reloads the page so the night-mode script is
 * injected, or left out, from the next page load on.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final WebModeFragment fragment;

    public ToggleClickListener(WebModeFragment fragment) {
        this.fragment = fragment;}

    @Override
    public void onClick(View view) {
        fragment.setNightVariant(!fragment.getNightVariant());
        // The night-mode script is injected only when the variant is now on and getUiMode equals
        // UI_MODE_NIGHT_YES; in day mode the flag stays false.
        fragment.viewModel.nightModeInjection = fragment.getNightVariant() && fragment.getUiMode() == Configuration.UI_MODE_NIGHT_YES;
        fragment.webView.reload();}}
