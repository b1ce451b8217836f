/*
 * Binds a list of BoletaItem rows to cards in a RecyclerView. onCreateViewHolder inflates one card
 * per view and BoletaViewHolder looks up its child views and caches the colors that binding needs.
 * onBindViewHolder then fills a card from the item at that position. The subject cell takes the
 * item's own color when it has one, and the cached title colors otherwise. Each grade cell is
 * colored by a fixed set of codes or by its numeric value, with 60 as the pass mark, and a passing
 * ordinary grade changes what an empty extraordinary cell shows.
 */
package app.ui.binding;

import common.Views;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.jalvivia.udege.R;

import java.util.List;

import logging.Logger;
import model.BoletaItem;
import app.session.CoursePalette;

public class BoletaAdapter
        extends RecyclerView.Adapter {

    /**
     * The caller's list is stored by reference, so getItemCount and onBindViewHolder read it
     * directly. A change made to it elsewhere only shows after the matching notify call on this
     * adapter.
     */
    public final List<BoletaItem> items;

    public BoletaAdapter(List<BoletaItem> items) {

        this.items = items;
    }

    @Override
    public int getItemCount() {

        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = Views.inflate(parent, R.layout.boleta_item, parent, false);

        // The holder caches its child views and colors when it is created, so each later bind only
        // reads fields.
        return new BoletaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder returns nothing but BoletaViewHolder.
        BoletaViewHolder holder = (BoletaViewHolder) viewHolder;
        BoletaItem item = this.items.get(position);

        holder.subjectText.setText(item.subject);

        // -1 in both first entries means the item has no color of its own
        if(item.colorResIds[0] != -1 ||
                item.colorValues[0] != -1) {

            // The resolved color fills both the subject background and the card stroke, so the two
            // match. The text color comes from the item without a context.
            int color = item.getBackgroundColor(holder.subjectText.getContext());

            holder.subjectText.setBackgroundColor(color);
            holder.subjectText.setTextColor(item.getTextColor());
            holder.card.setStrokeColor(color);
        }
        else {
            // This branch puts back the cached defaults. Holders are recycled, so without it a
            // card that once showed an item's color would keep that color for an item that has
            // none.
            holder.subjectText.setBackgroundColor(holder.titleColor);
            holder.subjectText.setTextColor(holder.titleTextColor);
            holder.card.setStrokeColor(holder.titleColor);
        }

        // Set when the ordinary grade is a passing one
        boolean ordinaryPassed = false;

        // ordinaryGrade must not be null, because a switch on a null String throws
        // NullPointerException. An absent grade is matched only as the literal text "null", which
        // shows an ellipsis in the divider color.
        switch (item.ordinaryGrade) {
            // AC passes and keeps the normal text color. CP, NA and SD are shown in red and leave
            // ordinaryPassed false.
            case "AC":
                holder.ordinaryText.setText(item.ordinaryGrade);
                holder.ordinaryText.setTextColor(holder.defaultTextColor);
                ordinaryPassed = true;
                break;
            case "CP":
            case "NA":
            case "SD":
                holder.ordinaryText.setText(item.ordinaryGrade);
                holder.ordinaryText.setTextColor(holder.redColor);
                break;
            case "null":
                holder.ordinaryText.setText("...");
                holder.ordinaryText.setTextColor(holder.dividerColor);
                break;
            default:
                try {
                    // Any other text is parsed as an integer. For example, "75" passes in the
                    // normal color and "59" shows in red. Text that does not parse, such as "8.5",
                    // throws; it is then shown as-is in the normal color, logged, and
                    // ordinaryPassed stays false.
                    int ordi_grade = Integer.parseInt(item.ordinaryGrade);
                    if(ordi_grade >= 60) {
                        holder.ordinaryText.setText(item.ordinaryGrade);
                        holder.ordinaryText.setTextColor(holder.defaultTextColor);
                        ordinaryPassed = true;
                    }
                    else {
                        holder.ordinaryText.setText(item.ordinaryGrade);
                        holder.ordinaryText.setTextColor(holder.redColor);
                    }
                } catch (Exception exception) {
                    holder.ordinaryText.setText(item.ordinaryGrade);
                    holder.ordinaryText.setTextColor(holder.defaultTextColor);
                    Logger.logError(exception);
                }
                break;
        }

        holder.kardex1Text.setText(item.kardex1);

        // Same rules as the ordinary grade, except that this result never changes
        // ordinaryPassed.
        switch (item.extraordinaryGrade) {
            case "AC":
                holder.extraordinaryText.setText(item.extraordinaryGrade);
                holder.extraordinaryText.setTextColor(holder.defaultTextColor);
                break;
            case "CP":
            case "NA":
            case "SD":
                holder.extraordinaryText.setText(item.extraordinaryGrade);
                holder.extraordinaryText.setTextColor(holder.redColor);
                break;
            case "null":
                // This case reads ordinaryPassed, so the ordinary switch above must run first. A
                // passed ordinary grade shows ":)" here, and any other result shows "...".
                if(ordinaryPassed) {
                    holder.extraordinaryText.setText(":)");
                }
                else {
                    holder.extraordinaryText.setText("...");
                }

                holder.extraordinaryText.setTextColor(holder.dividerColor);
                break;
            default:
                try {
                    // This parse uses the same 60 threshold and the same handling of unparsable
                    // text as the ordinary grade.
                    int extraord_grade = Integer.parseInt(item.extraordinaryGrade);
                    if(extraord_grade >= 60) {
                        holder.extraordinaryText.setText(item.extraordinaryGrade);
                        holder.extraordinaryText.setTextColor(holder.defaultTextColor);
                    }
                    else {
                        holder.extraordinaryText.setText(item.extraordinaryGrade);
                        holder.extraordinaryText.setTextColor(holder.redColor);
                    }
                } catch (Exception exception) {
                    holder.extraordinaryText.setText(item.extraordinaryGrade);
                    holder.extraordinaryText.setTextColor(holder.defaultTextColor);
                    Logger.logError(exception);
                }
                break;
        }

        holder.kardex2Text.setText(item.kardex2);
    }

    /**
     * Each holder is built once per inflated card and reused across binds. Its views are found a
     * single time and its colors are resolved a single time.
     */
    public static class BoletaViewHolder extends RecyclerView.ViewHolder {

        public MaterialCardView card;
        public TextView subjectText;
        public TextView ordinaryText;
        public TextView kardex1Text;
        public TextView extraordinaryText;
        public TextView kardex2Text;

        public int dividerColor;
        public int redColor;
        public int defaultTextColor;
        public int titleColor;
        public int titleTextColor;

        public BoletaViewHolder(View itemView) {
            super(itemView);

            this.card = itemView.findViewById(R.id.boleta_cardView);
            this.subjectText = itemView.findViewById(R.id.boleta_card_materia);
            this.ordinaryText = itemView.findViewById(R.id.boleta_card_ordinario);
            this.kardex1Text = itemView.findViewById(R.id.boleta_card_kardex1);
            this.extraordinaryText = itemView.findViewById(R.id.boleta_card_extraordinario);
            this.kardex2Text = itemView.findViewById(R.id.boleta_card_kardex2);

            Context context = itemView.getContext();

            this.dividerColor = CoursePalette.resolveColor(context, R.color.divider_light);

            // A null theme resolves the color resource without applying theme attributes.
            this.redColor = ResourcesCompat.getColor(
                    context.getResources(),
                    R.color.red_600, null
            );

            // These two colors are read from the newly inflated views before any bind recolors
            // them, so they capture the layout's own colors. If they were read later from a
            // recycled holder, they would return whatever an earlier bind had set.
            this.defaultTextColor = this.kardex1Text.getTextColors().getDefaultColor();
            this.titleTextColor = this.subjectText.getTextColors().getDefaultColor();

            this.titleColor = ResourcesCompat.getColor(
                    context.getResources(),
                    R.color.card_title_default,
                    null
            );
        }
    }
}
