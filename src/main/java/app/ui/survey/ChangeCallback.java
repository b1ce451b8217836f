package app.ui.survey;

import android.graphics.drawable.Drawable;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import app.session.AppState;
import app.schedule.events.HorarioItemListener;
import util.DrawableUtils;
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
                if (fragment.viewModel.pageLoadPending && switchChecked) {
                    ScriptFunction noStudentsJs = fragment.mainViewModel.selectedForm.error;
                    if (noStudentsJs != null && noStudentsJs.name.contains("fEncRector")) {
                        fragment.webView.postUrl("http://siiauescolar.ixtavel.udg.mx/wal/bansaturn.sepenre.redirecciona", ("pidmp=" + AppState.instance.session.pidm + "&encup=" + fragment.mainViewModel.selectedForm.values.get("encup")).getBytes());
                    }else{
                        // Loads the bundled frameset page with the survey start page as its content frame
                        String html;
                        try {
                            String contentSrc = "/wal/sepinie.inicio?pidmp=" + AppState.instance.session.pidm + "&majrp=" + AppState.currentCareerName();
                            StringBuilder builder = new StringBuilder();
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
                            html = "";}
                        fragment.webView.loadDataWithBaseURL("http://siiauescolar.ixtavel.udg.mx/wus/",
                                html,
                                "text/html", "iso-8859-1", null);}
                    fragment.viewModel.pageLoadPending = false;}
                break;
            case 1: HorarioFragment fragment1 = (HorarioFragment) target;
                Boolean showPeriodName = (Boolean) o;
                if (showPeriodName) {
                    HorarioSpinnerAdapter periodAdapter = new HorarioSpinnerAdapter<String>(fragment1.requireContext(), R.layout.component_material_spinner_item, fragment1.viewModel.periodLabels);
                    fragment1.periodoAutoComplete.setText(fragment1.viewModel.periodLabels[fragment1.viewModel.periodIndex], false);
                    fragment1.periodoAutoComplete.setAdapter(periodAdapter);
                    fragment1.periodoAutoComplete.setOnItemClickListener(new HorarioItemListener(fragment1));}
                fragment1.layout.setVisibility(showPeriodName ? android.view.View.VISIBLE : android.view.View.GONE);
                break;
            default: WeekFragment fragment2 = (WeekFragment) target;
                byte newState = (Byte) o;
                int visibility = android.view.View.VISIBLE;
                if (newState == android.content.Context.MODE_PRIVATE) {
                    visibility = android.view.View.INVISIBLE;}
                fragment2.stateContainer.setVisibility(visibility);
                if (newState != android.content.Context.MODE_PRIVATE && newState == 1) {
                    Drawable pendingSurveys = DrawableUtils.getDrawable(fragment2.columnContainer.getContext(), R.drawable.surveys_pending_vector);
                    fragment2.stateIcon.setImageDrawable(pendingSurveys);
                    fragment2.stateHeadline.setText(R.string.state_pending_surveys);
                    fragment2.stateMessage.setText(R.string.state_pending_surveys_horario);}
                break;}}

    @Override
    public boolean onPreferenceChange(Preference theme, Object observer) {
        return ThemeScreen.setThemeColor((ThemeScreen) target, theme, observer);}}
