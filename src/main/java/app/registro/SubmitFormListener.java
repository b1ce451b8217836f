/*
 * On the submit click it collects every form field's text into a list, using "" for empty or null
 * fields so positions match the field order. It calls saveSelection on the view model only if some
 * field has text and the view model reports a connection. Otherwise it shows a short Snackbar: one
 * message for no connection and another for an empty form.
 */
package app.registro;

import android.text.Editable;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.registro.FormaFragment;
import com.jalvivia.udege.ui.registro.RegistroViewModel;

import java.util.ArrayList;

/**
 * Reúne los valores de la forma y los guarda si hay al menos uno y hay conexión
 *
 * @param form {@link FormaFragment}
 * @param view vista donde se muestran los avisos
 */
public final class SubmitFormListener implements View.OnClickListener {
    public final FormaFragment form;
    /**
     * Anchor for the Snackbar; onClick's own parameter of the same name is not used for that.
     */
    public final View view;

    public SubmitFormListener(FormaFragment form, View view) {
        this.form = form;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        ArrayList<String> values = new ArrayList<>();
        boolean isEmpty = true;
        // Fields are visited in list order, so values.get(i) matches inputFields.get(i).
        for (byte i = 0; i < form.inputFields.size(); i++) {
            Editable editable = form.inputFields.get(i).getText();
            String value = editable != null ? editable.toString() : "";
            if (value.isEmpty()) {
                values.add("");
            } else {
                values.add(value);
                isEmpty = false;
            }
        }

        if (!isEmpty) {
            RegistroViewModel viewModel = form.registroViewModel;
            if (viewModel.connected) {
                viewModel.saveSelection(values);
            } else {
                Snackbar.make(this.view, form.getText(R.string.sb_disconnected), Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(this.view, form.getText(R.string.form_sb_empty), Snackbar.LENGTH_SHORT).show();
        }
    }
}
