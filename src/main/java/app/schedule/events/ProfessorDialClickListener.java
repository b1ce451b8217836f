/*
 * Passes the professor's phone to the system dialer through an ACTION_DIAL intent started from the
 * subject fragment.
 */
package app.schedule.events;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalvivia.udege.ui.horario.MateriaFragment;

import lombok.RequiredArgsConstructor;
import model.Professor;

/**
 * Opens the dialer with the professor's phone.
 */
@RequiredArgsConstructor
public final class ProfessorDialClickListener implements View.OnClickListener {
    public final MateriaFragment fragment;
    public final Professor professor;

    @Override
    public void onClick(View v) {
        // ACTION_DIAL only fills in the number and the user places the call, so no call permission
        // is needed.
        fragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + professor.phone)));
    }
}
