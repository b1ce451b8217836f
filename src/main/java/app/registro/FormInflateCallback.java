/*
 * Finishes the registro form once its layout is inflated off the main thread. It adds the layout
 * to the scroll view and hands the inputs to the fragment. It then fills them from kept or stored
 * values and attaches the save, clear and submit listeners.
 */
package app.registro;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.registro.FormaFragment;

import app.database.FormaTable;
import app.session.AppState;
import app.ui.handlers.ActionClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback con referencia a la forma, su {@link NestedScrollView} y la vista padre.
 *
 * @param form          {@link FormaFragment}
 * @param scrollView    objeto {@link NestedScrollView}
 * @param view          vista padre del fragmento
 *
 *
 */
public final class FormInflateCallback implements AsyncLayoutInflater.OnInflateFinishedListener {

    /**
     * Only keeps the references given at construction for the InflateRequest callback;
     * constructing it does no other work.
     */
    public final FormaFragment form;
    public final NestedScrollView scrollView;
    public final View view;

    public FormInflateCallback(FormaFragment form, NestedScrollView scrollView, View view) {
        this.form = form;
        this.scrollView = scrollView;
        this.view = view;
    }

    /**
     * Adds the inflated form, collects its ten inputs in form_input_0..9 order, fills them with the
     * values kept at the last pause (or else the saved Forma row) and wires the buttons.
     */
    @Override
    public void onInflateFinished(@NonNull View formView, int resid, @Nullable ViewGroup parent) {
        // Adding the view first makes the form visible before it is filled; lookups below go
        // through formView, not the parent.
        scrollView.addView(formView);
        List<TextInputEditText> fields = new ArrayList<>();
        // The fragment's inputIds order decides which value lands in which field, so it must match
        // the order the values were saved in.
        for (int id : form.inputIds) fields.add(formView.findViewById(id));
        form.inputFields = fields;
        List<String> values = form.registroViewModel.subjects;
        // A null list means nothing was kept since the last pause, so the saved row for this user
        // and career is read instead.
        if (values == null) {
            values = new FormaTable(form.registroViewModel.getAppContext())
                    .getInputs(AppState.instance.session.id, AppState.currentCareer().id);
        }
        // Bounding by both sizes lets a shorter or longer value list fill what it can without an
        // index error.
        for (int i = 0; i < values.size() && i < fields.size(); i++) fields.get(i).setText(values.get(i));
        // Save is the case 1 action of ActionClickListener on this fragment.
        formView.findViewById(R.id.form_save).setOnClickListener(new ActionClickListener(form, 1));
        MaterialButton clearButton = formView.findViewById(R.id.form_clear);
        // The clear listener gets its own button as well as the form.
        clearButton.setOnClickListener(new ClearFormListener(form, clearButton));
        form.submitButton = formView.findViewById(R.id.form_submit);
        // The fragment keeps the submit button so its other code can reach it; the listener also
        // gets the parent view.
        form.submitButton.setOnClickListener(new SubmitFormListener(form, view));
    }
}
