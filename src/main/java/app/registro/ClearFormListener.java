/*
 * Handles the clear button by scanning the form's input fields. Only if at least one field holds
 * text does it show a confirmation dialog, whose positive button hands off to ClearFieldsListener
 * to empty them. When every field is empty, nothing happens.
 */
package app.registro;

import android.text.Editable;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.registro.FormaFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Pide confirmación para borrar el contenido de la forma si algún campo tiene texto
 *
 * @param form {@link FormaFragment}
 * @param button botón que abre el diálogo
 *
 *
 */

@SuppressWarnings("CodeBlock2Expr")
public final class ClearFormListener implements View.OnClickListener {
    public final FormaFragment form;
    public final MaterialButton button;

    public ClearFormListener(FormaFragment form, MaterialButton button) {
        this.form = form;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        // Stays true until the first field with text. A null Editable counts as empty, and the
        // loop stops at the first non-empty field.
        boolean isEmpty = true;
        for (byte i = 0; i < form.inputFields.size(); i++) {
            Editable editable = form.inputFields.get(i).getText();
            String value = editable != null ? editable.toString() : "";
            if (!value.isEmpty()) {
                isEmpty = false;
                break;
            }
        }

        if (!isEmpty) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(button.getContext());
            builder.setTitle(form.getText(R.string.form_clear_dialog_title));
            builder.setMessage(form.getText(R.string.form_clear_dialog_message));
            builder.setPositiveButton(form.getText(R.string.bttn_confirm), new ClearFieldsListener(form));
            // The negative button has no listener, so cancelling only dismisses the dialog.
            builder.setNegativeButton(form.getText(R.string.bttn_cancel), null);
            builder.show();
        }
    }
}
