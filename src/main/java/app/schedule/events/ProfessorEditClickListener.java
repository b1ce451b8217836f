/*
 * Builds a two-field form prefilled with the professor's mail and phone and shows it in a dialog
 * titled with the name. Save trims both fields and writes a row holding the signed-in account's id
 * and the professor's name into Profesores with replace, which inserts it or overwrites a row
 * clashing on a unique key. The write and the following loadProfessors call run together on a new
 * thread, so the reload only starts after the row is stored. Cancel closes the dialog and changes
 * nothing.
 */
package app.schedule.events;

import android.content.ContentValues;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.horario.MateriaFragment;
import com.jalvivia.udege.ui.horario.ProfessorViewModel;

import app.database.TeachersTable;
import app.session.AppState;
import lombok.RequiredArgsConstructor;
import model.Professor;

/**
 * Edits the mail and phone kept for a professor: they are stored in Profesores and the subject's
 * professor rows are read again.
 */
@RequiredArgsConstructor
public final class ProfessorEditClickListener implements View.OnClickListener {
    public final MateriaFragment fragment;
    public final Professor professor;

    @Override
    public void onClick(View v) {
        LinearLayout form = new LinearLayout(v.getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        // 20 dp turned into pixels; at density 3 the sides get 60 px and the top 30 px.
        int padding = (int) (v.getResources().getDisplayMetrics().density * 20);
        form.setPadding(padding, padding / 2, padding, 0);
        EditText email = new EditText(v.getContext());
        email.setHint(R.string.profesor_email_placeholder);
        // The class and the email variation are combined so the keyboard suits an address.
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setText(professor.email);
        EditText phone = new EditText(v.getContext());
        phone.setHint(R.string.profesor_telefono_placeholder);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        phone.setText(professor.phone);
        form.addView(email);
        form.addView(phone);
        // The negative button's null listener just closes the dialog.
        new MaterialAlertDialogBuilder(v.getContext())
                .setTitle(professor.name)
                .setView(form)
                .setNegativeButton(R.string.profesor_edit_cancel, null)
                .setPositiveButton(R.string.profesor_edit_save, (dialog, which) -> {
                    ContentValues values = new ContentValues();
                    // The session is read when Save is tapped, so the row carries the account
                    // signed in at that moment.
                    values.put("user_id", AppState.instance.session.id);
                    values.put("nombre", professor.name);
                    // The fields are read inside the Save handler, so the user's edits are stored,
                    // with surrounding spaces trimmed.
                    values.put("email", email.getText().toString().trim());
                    values.put("telefono", phone.getText().toString().trim());
                    // Taken on the UI thread before the worker starts, so the thread never touches
                    // the fragment.
                    ProfessorViewModel viewModel = fragment.materiaViewModel;
                    new Thread(() -> {
                        // Disk work stays off the main thread; loadProfessors follows in the same
                        // thread and runs with the view model's current name list.
                        new TeachersTable(viewModel.appContext()).getDatabase().replace("Profesores", null, values);
                        viewModel.loadProfessors(viewModel.professorNames);
                    }).start();
                })
                .show();
    }
}
