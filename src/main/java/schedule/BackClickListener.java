/*
 * Casts the fragment's activity to NavigationHost and calls navigateBack, so the hosting activity
 * must implement that interface or the click throws.
 */
package schedule;

import android.view.View;

import com.jalvivia.udege.ui.horario.MateriaFragment;

import navigation.NavigationHost;
import lombok.RequiredArgsConstructor;

/**
 * The back arrow of the subject page returns to the previous screen.
 */
@RequiredArgsConstructor
public final class BackClickListener implements View.OnClickListener {
    public final MateriaFragment fragment;

    @Override
    public void onClick(View v) {
        ((NavigationHost) fragment.requireActivity()).navigateBack();
    }
}
