/*
 * Builds a chat link from the professor's phone and opens it with an ACTION_VIEW intent, which the
 * system hands to whichever app handles such links.
 */
package app.schedule.events;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalvivia.udege.ui.horario.MateriaFragment;

import lombok.RequiredArgsConstructor;
import model.Professor;

/**
 * Opens a WhatsApp chat with the professor's phone (its digits only).
 */
@RequiredArgsConstructor
public final class ProfessorWhatsAppClickListener implements View.OnClickListener {
    public final MateriaFragment fragment;
    public final Professor professor;

    @Override
    public void onClick(View v) {
        // Every non-digit is removed, so "+1 (555) 010-2030" becomes "15550102030" for the link.
        String number = professor.phone.replaceAll("[^0-9]", "");
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + number)));
    }
}
