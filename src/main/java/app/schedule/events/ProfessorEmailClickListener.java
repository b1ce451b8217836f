/*
 * Starts an ACTION_SENDTO intent with a mailto: URI, which only mail apps accept, addressed to the
 * stored professor mail.
 */
package app.schedule.events;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalvivia.udege.ui.horario.MateriaFragment;

import lombok.RequiredArgsConstructor;
import model.Professor;

/**
 * Writes a mail to the professor with the device's mail app.
 */
@RequiredArgsConstructor
public final class ProfessorEmailClickListener implements View.OnClickListener {
    public final MateriaFragment fragment;
    public final Professor professor;

    @Override
    public void onClick(View v) {
        // The address is appended to the URI as stored, without any encoding.
        fragment.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + professor.email)));
    }
}
