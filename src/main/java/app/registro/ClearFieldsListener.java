package app.registro;

import android.content.DialogInterface;
import android.text.Editable;

import com.jalvivia.udege.ui.registro.FormaFragment;

/**
 * Borra el contenido de los campos de la forma al confirmar el diálogo
 *
 * @param form {@link FormaFragment}
 *
 */
public final class ClearFieldsListener implements DialogInterface.OnClickListener {
    public final FormaFragment form;

    public ClearFieldsListener(FormaFragment form) {
        this.form = form;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The byte index covers at most 127 fields. A field with null text is skipped instead of
        // cleared.
        for (byte i = 0; i < form.inputFields.size(); i++) {
            Editable editable = form.inputFields.get(i).getText();
            if (editable != null) editable.clear();
        }
    }
}
