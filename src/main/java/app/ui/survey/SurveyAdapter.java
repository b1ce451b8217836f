/*
 * Binds the survey list to a RecyclerView. Each FormData supplies a row's description and
 * objective, and the row's button opens the form through ItemClickListener, which reads the
 * connection flag from the shared SurveysViewModel. The items list is kept by reference, so
 * whoever changes it must notify the adapter.
 */
package app.ui.survey;

import common.Views;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.jalvivia.udege.R;

import navigation.NavigationHost;
import app.forms.FormData;

import java.util.List;

public class SurveyAdapter extends RecyclerView.Adapter {
    public final NavigationHost answerHandler;

    public final SurveysViewModel viewModel;
    public final List<FormData> items;

    @Override
    public int getItemCount() {
        return items.size();}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SurveyViewHolder viewHolder = (SurveyViewHolder)holder;

        viewHolder.descriptionView.setText(items.get(position).deValue);
        viewHolder.objectiveView.setText(items.get(position).obValue);

        // A new listener is set on every bind, so a recycled button always reports the position it
        // now shows.
        viewHolder.answerButton.setOnClickListener(new ItemClickListener(this,position));

        // A pending survey's link is marked bold on the page; an answered one is not.
        viewHolder.answerButton.setEnabled(items.get(position).bold);

        // bold also picks the label: one string for a form still to be answered and another for an
        // answered one. An answered form's button is disabled, so its clicks never reach
        // ItemClickListener.
        viewHolder.answerButton.setText(items.get(position).bold ? viewHolder.answerButton.getContext().getString(R.string.contestar) :
                viewHolder.answerButton.getContext().getString(R.string.contestada));}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = Views.inflate(parent, R.layout.encuestas_item, parent, false);
        return new SurveyViewHolder(view);}

    public static class SurveyViewHolder extends RecyclerView.ViewHolder {
        public TextView descriptionView, objectiveView;
        public MaterialButton answerButton;

        public SurveyViewHolder(View itemView) {
            super(itemView);

            // Looking the views up once here spares a findViewById call on every bind.
            descriptionView = itemView.findViewById(R.id.encuesta_descripcion);
            objectiveView = itemView.findViewById(R.id.encuesta_objetivo);
            answerButton = itemView.findViewById(R.id.encuesta_contestar);}}

    public SurveyAdapter(SurveysViewModel viewModel, NavigationHost answerHandler, List<FormData> items) {
        this.viewModel = viewModel;
        this.answerHandler = answerHandler;
        this.items = items;}}
