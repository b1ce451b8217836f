package app.registro;

import android.content.DialogInterface;

/**
 * Borra la materia con el NRC dado al confirmar el diálogo
 *
 * @param adapter       {@link MateriaAdapter}
 * @param nrc           NRC de la materia a borrar
 *
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final MateriaAdapter adapter;
    public final String nrc;

    public DeleteConfirmListener(MateriaAdapter adapter, String nrc) {
        this.adapter = adapter;
        this.nrc = nrc;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Deletes by NRC through the adapter's view model, so the list position at the time of the
        // click plays no part.
        adapter.listener.deleteItem(nrc);
    }
}
