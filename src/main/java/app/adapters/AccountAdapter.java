/*
 * Adapts a list of account status items for a RecyclerView, one inflated card per item. The holder
 * looks up six TextViews once, and each bind fills them by index from the item.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvivia.udege.R;

import java.util.List;

import model.AccountStatusItem;

/**
 * Binds each account status row to one card with its six fields.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {
    public final List<AccountStatusItem> items;

    public AccountAdapter(List<AccountStatusItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only for its layout parameters.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.estado_item, parent, false);
        return new AccountViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        AccountStatusItem item = items.get(position);
        // Index i reaches getField and the holder's fields array alike, so getField(0) lands in
        // estado_cuenta and getField(5) in estado_monto.
        for (byte i = 0; i < 6; i++) {
            holder.fields[i].setText(item.getField(i));
        }
    }

    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        public final TextView[] fields = new TextView[6];

        public AccountViewHolder(View itemView) {
            super(itemView);
            // The order of these ids fixes which field each getField index fills; reordering them
            // moves values between labels.
            int[] ids = {R.id.estado_cuenta, R.id.estado_concepto, R.id.estado_descripcion,
                    R.id.estado_fecha, R.id.estado_vencimiento, R.id.estado_monto};
            for (int i = 0; i < 6; i++) {
                fields[i] = itemView.findViewById(ids[i]);
            }
        }
    }
}
