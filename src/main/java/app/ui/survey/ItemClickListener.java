/*
 * Handles one survey row's answer button. With a connection it hands the row's FormData to the
 * navigation host; without one it shows a short disconnected Snackbar.
 */
package app.ui.survey;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;

public final class ItemClickListener implements View.OnClickListener {
    public final SurveyAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View view) {
        // position is fixed when the row is bound, and the item is read from the adapter's list at
        // click time.
        if (adapter.viewModel.connected) {adapter.answerHandler.onFormSelected(adapter.items.get(position));}
        else {Snackbar.make(view, view.getResources().getText(R.string.sb_disconnected), Snackbar.LENGTH_SHORT).show();}}

    public ItemClickListener(SurveyAdapter adapter, int position) {
        this.adapter = adapter;
        this.position=position;}}
