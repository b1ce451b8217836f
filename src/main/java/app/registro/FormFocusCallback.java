package app.registro;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.jalvivia.udege.ui.registro.FormaFragment;

import inflater.InflateRequest;

/**
 * Callback con referencia a la forma, su {@link NestedScrollView} y la vista padre.
 *
 * @param form          {@link FormaFragment}
 * @param scrollView    objeto {@link NestedScrollView}
 * @param view          vista padre del fragmento
 *
 *
 */
public final class FormFocusCallback implements InflateRequest.Callback {

    /**
     * Only keeps the references given at construction for the InflateRequest callback;
     * constructing it does no other work.
     */
    public final FormaFragment form;
    public final NestedScrollView scrollView;
    public final View view;

    public FormFocusCallback(FormaFragment form, NestedScrollView scrollView, View view) {
        this.form = form;
        this.scrollView = scrollView;
        this.view = view;
    }
}
