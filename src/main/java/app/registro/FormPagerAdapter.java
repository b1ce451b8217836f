package app.registro;

import androidx.annotation.NonNull;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.jalvivia.udege.ui.components.Fragment;
import com.jalvivia.udege.ui.registro.AgendaFragment;
import com.jalvivia.udege.ui.registro.FormaFragment;
import com.jalvivia.udege.ui.registro.MateriasFragment;
import com.jalvivia.udege.ui.registro.RegistroFragment;

/**
 * Ordena cada pestaña creada
 *
 * @see RegistroFragment
 * @see AgendaFragment
 * @see FormaFragment
 * @see MateriasFragment
 */
public class FormPagerAdapter extends FragmentStateAdapter {

    public FormPagerAdapter(Fragment localFragment) {
        super(localFragment);
    }

    @NonNull
    @Override
    public androidx.fragment.app.Fragment createFragment(int position) {
        // Return a NEW fragment instance in createFragment(int)
        switch (position) {
            case 0:
                return new AgendaFragment();
            case 1:
                return new FormaFragment();
            case 2:
                return new MateriasFragment();
            // Any position outside 0..2 gets an AgendaFragment.
            default:
                return new AgendaFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must match the cases above, so ViewPager2 asks only for positions 0..2.
        return 3;
    }
}
