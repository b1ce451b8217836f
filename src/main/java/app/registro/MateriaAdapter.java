/*
 * Shows each subject as a card. onCreateViewHolder inflates registro_materia_item and caches its
 * child views in a MateriaViewHolder, and onBindViewHolder fills the text fields from the item at
 * that position. Active items get the default title colour, a visible bottom group and a delete
 * button that opens a confirmation through DeleteMateriaClickListener. Inactive items get the
 * error colour, and their bottom group is hidden. The list and the view model are kept as the
 * references passed in, and the delete listeners read both later.
 */
package app.registro;

import common.Views;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.registro.RegistroViewModel;

import java.util.List;

import model.MateriaData;

import app.session.CoursePalette;

/**
 * Define qué hacer con cada materia agregada individualmente.
 */
public class MateriaAdapter extends RecyclerView.Adapter {
    public final List<MateriaData> items;
    /**
     * Reached by DeleteConfirmListener, which calls its deleteItem with the chosen NRC.
     */
    public final RegistroViewModel listener;

    public MateriaAdapter(RegistroViewModel listener, List<MateriaData> items) {
        this.listener = listener;
        this.items = items;
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the view
     * hierarchy again.
     */
    public static class MateriaViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView nrcView;
        public TextView claveView;
        public TextView seccionView;
        public TextView creditosView;
        public MaterialButton actionButton;
        public Group bottomGroup;

        public MateriaViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titulo);
            subtitleView = itemView.findViewById(R.id.subtitulo);
            nrcView = itemView.findViewById(R.id.nrc_value);
            claveView = itemView.findViewById(R.id.clave_value);
            seccionView = itemView.findViewById(R.id.seccion_value);
            creditosView = itemView.findViewById(R.id.creditos_value);
            actionButton = itemView.findViewById(R.id.button);
            bottomGroup = itemView.findViewById(R.id.bottom_group);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = Views.inflate(parent, R.layout.registro_materia_item, parent, false);
        return new MateriaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MateriaViewHolder viewHolder = (MateriaViewHolder) holder;
        viewHolder.titleView.setText(items.get(position).title);
        viewHolder.subtitleView.setText(items.get(position).subtitle);
        viewHolder.nrcView.setText(items.get(position).nrc);
        viewHolder.claveView.setText(items.get(position).clave);
        viewHolder.seccionView.setText(items.get(position).seccion);
        viewHolder.creditosView.setText(items.get(position).creditos);
        // Each branch sets both background colours and the group's visibility, so a recycled
        // holder carries none of these over from its previous item.
        if (items.get(position).active) {
            int color = CoursePalette.resolveColor(viewHolder.titleView.getContext(), R.color.card_title_default);
            viewHolder.titleView.setBackgroundColor(color);
            viewHolder.subtitleView.setBackgroundColor(color);
            viewHolder.bottomGroup.setVisibility(View.VISIBLE);
            // Agregar a listener el mensaje asociado al botón
            viewHolder.actionButton.setOnClickListener(new DeleteMateriaClickListener(this, viewHolder, position));
        } else {
            int color = CoursePalette.resolveColor(viewHolder.titleView.getContext(), R.color.card_title_error);
            viewHolder.titleView.setBackgroundColor(color);
            viewHolder.subtitleView.setBackgroundColor(color);
            viewHolder.bottomGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
