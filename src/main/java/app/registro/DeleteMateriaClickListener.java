/*
 * Asks for confirmation before a subject is deleted. On click it reads the title and NRC at the
 * stored position and builds an HTML-formatted message. It then shows a dialog whose positive
 * button passes the NRC to DeleteConfirmListener, which calls deleteItem on the adapter's view
 * model.
 */
package app.registro;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.jalvivia.udege.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Pide confirmación antes de borrar una materia
 *
 * @param adapter       {@link MateriaAdapter}
 * @param holder        {@link MateriaAdapter.MateriaViewHolder}
 * @param position      posición de la materia en la lista
 *
 */
public final class DeleteMateriaClickListener implements View.OnClickListener {
    public final MateriaAdapter adapter;
    public final MateriaAdapter.MateriaViewHolder holder;
    /**
     * This is the position captured when the row was bound. The click reads adapter.items at this
     * index, so the list must still hold an item there.
     */
    public final int position;

    public DeleteMateriaClickListener(MateriaAdapter adapter, MateriaAdapter.MateriaViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        Context context = holder.actionButton.getContext();
        // Nombre de la materia (título), necesario para el mensaje del diálogo
        String title = adapter.items.get(position).title;
        // The NRC is read now and passed on by value, so the confirm step deletes by NRC rather
        // than by position.
        String nrc = adapter.items.get(position).nrc;

        String message = String.format(context.getString(R.string.registro_confirm_delete_message), title);
        // String.format puts the title into the resource string first, so any markup in the title
        // is parsed as HTML too. The flags overload of Html.fromHtml exists from API 24 (N), and
        // older versions use the one-argument form.
        Spanned messageText = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(message);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        CharSequence dialogTitle = context.getText(R.string.registro_confirm_delete_title);
        builder.setTitle(dialogTitle);
        builder.setMessage(messageText);
        builder.setPositiveButton(context.getText(R.string.bttn_confirm), new DeleteConfirmListener(adapter, nrc));
        builder.setNegativeButton(context.getText(R.string.bttn_cancel), null);
        builder.show();
    }
}
