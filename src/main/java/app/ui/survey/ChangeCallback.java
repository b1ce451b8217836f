/*
 * Serves three LiveData streams and one preference, chosen by kind. Kind 0 loads a survey page in
 * the fragment's WebView once the emitted flag is true, kind 1 shows or hides the schedule's
 * period selector, and any other kind updates the week view's state banner. As a preference
 * listener it passes theme color changes to ThemeScreen.setThemeColor. target is cast on every
 * call, so its type must match the kind.
 */
package app.ui.survey;

import android.graphics.drawable.Drawable;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import app.session.AppState;
import app.schedule.events.HorarioItemListener;
import androidx.appcompat.content.res.AppCompatResources;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.encuestas.EncuestaFragment;
import com.jalvivia.udege.ui.horario.HorarioFragment;
import com.jalvivia.udege.ui.horario.WeekFragment;
import com.jalvivia.udege.ui.preferences.ThemeScreen;
import app.model.ScriptFunction;
import app.adapters.HorarioSpinnerAdapter;
import logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class ChangeCallback implements Observer, Preference.OnPreferenceChangeListener {
    public final Object target; public final int kind;

    public ChangeCallback(Object target, int kind) {
        this.kind = kind; this.target = target;}

    @Override
    public void onChanged(Object o) {
        switch (kind) {
            case 0: EncuestaFragment fragment = (EncuestaFragment) target;
                boolean switchChecked = (Boolean) o;
                // pageLoadPending makes the load happen once. It is cleared at the end of this
                // block, so later true values are ignored until the view model sets it again.
                if (fragment.viewModel.pageLoadPending && switchChecked) {
                    ScriptFunction formScript = fragment.mainViewModel.selectedForm.script;
                    // Forms whose script name contains that marker are sent by POST with the
                    // session pidm and the form's encup value. Every other form gets the bundled
                    // frameset page.
                    if (formScript != null && formScript.name.contains("fEncRector")) {
                        fragment.webView.postUrl("http://siiauescolar.ixtavel.udg.mx/wal/bansaturn.sepenre.redirecciona", ("pidmp=" + AppState.instance.session.pidm + "&encup=" + fragment.mainViewModel.selectedForm.values.get("encup")).getBytes());
                    }else{
                        // Loads the bundled frameset page with the survey start page as its content frame
                        String html;
                        try {
                            String contentSrc = "/wal/sepinie.inicio?pidmp=" + AppState.instance.session.pidm + "&majrp=" + AppState.currentCareerName();
                            StringBuilder builder = new StringBuilder();
                            // The asset is read as ISO-8859-1 so the text matches the encoding
                            // given to loadDataWithBaseURL below. The content_src placeholder is
                            // then replaced with the start page path.
                            InputStream stream = fragment.viewModel.getContext().getAssets().open("web/frameset.html");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.ISO_8859_1));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                builder.append(line);
                                builder.append("\n");}
                            reader.close();
                            html = builder.toString().replace("content_src", contentSrc);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Logger.logError(e);
                            // If the asset can't be read, the WebView still loads, but with an
                            // empty page.
                            html = "";}
                        // The base URL lets the relative path inserted into the frameset resolve
                        // against the server.
                        fragment.webView.loadDataWithBaseURL("http://siiauescolar.ixtavel.udg.mx/wus/",
                                html,
                                "text/html", "iso-8859-1", null);}
                    fragment.viewModel.pageLoadPending = false;}
                break;
            case 1: HorarioFragment horarioFragment = (HorarioFragment) target;
                Boolean showPeriodName = (Boolean) o;
                if (showPeriodName) {
                    HorarioSpinnerAdapter periodAdapter = new HorarioSpinnerAdapter<String>(horarioFragment.requireContext(), R.layout.component_material_spinner_item, horarioFragment.viewModel.periodLabels);
                    // periodIndex must be a valid index into periodLabels. Passing false keeps
                    // setText from filtering the dropdown.
                    horarioFragment.periodoAutoComplete.setText(horarioFragment.viewModel.periodLabels[horarioFragment.viewModel.periodIndex], false);
                    horarioFragment.periodoAutoComplete.setAdapter(periodAdapter);
                    horarioFragment.periodoAutoComplete.setOnItemClickListener(new HorarioItemListener(horarioFragment));}
                horarioFragment.layout.setVisibility(showPeriodName ? android.view.View.VISIBLE : android.view.View.GONE);
                break;
            default: WeekFragment weekFragment = (WeekFragment) target;
                byte newState = (Byte) o;
                int visibility = android.view.View.VISIBLE;
                // State 0 hides the banner with INVISIBLE, which keeps its space. Every other
                // state shows it, but only state 1 sets the pending-surveys icon and texts, so
                // other states keep whatever the banner showed before.
                if (newState == 0) {
                    visibility = android.view.View.INVISIBLE;}
                weekFragment.stateContainer.setVisibility(visibility);
                if (newState != 0 && newState == 1) {
                    Drawable pendingSurveys = AppCompatResources.getDrawable(weekFragment.columnContainer.getContext(), R.drawable.surveys_pending_vector);
                    weekFragment.stateIcon.setImageDrawable(pendingSurveys);
                    weekFragment.stateHeadline.setText(R.string.state_pending_surveys);
                    weekFragment.stateMessage.setText(R.string.state_pending_surveys_horario);}
                break;}}

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The boolean is handed back to the preference framework, which stores the new value only
        // when it is true.
        return ThemeScreen.setThemeColor((ThemeScreen) target, preference, newValue);}}
