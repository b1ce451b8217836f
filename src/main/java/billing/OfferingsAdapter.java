/*
 * Binds a list of RevenueCat packages to paywall_item rows in a RecyclerView. Each row shows the
 * package identifier and hands taps to the OfferingsHost, which makes the purchase; the adapter
 * keeps no purchase state.
 */
package billing;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvivia.udege.R;
import com.revenuecat.purchases.Package;

import java.util.List;

/**
 * The paywall's list of packages: a tap buys the package through the host.
 */
public final class OfferingsAdapter extends RecyclerView.Adapter<OfferingsAdapter.ViewHolder>
{
	public final OfferingsHost host;
	/**
	 * The list is kept as given, not copied; binding and getItemCount read it directly.
	 */
	public final List<Package> packages;

	public OfferingsAdapter(OfferingsHost host, List<Package> packages)
	{
		this.host = host;
		this.packages = packages;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.paywall_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position)
	{
		Package pkg = packages.get(position);
		holder.title.setText(pkg.getIdentifier());
		// The lambda captures this position's package, so a recycled row gets a new listener on
		// every bind and never buys the package it showed before.
		holder.itemView.setOnClickListener(v -> host.purchase(pkg));
	}

	@Override
	public int getItemCount()
	{
		return packages.size();
	}

	public static final class ViewHolder extends RecyclerView.ViewHolder
	{
		public final TextView title;

		public ViewHolder(View itemView)
		{
			super(itemView);
			// paywall_item must contain a TextView with the id paywall_item_title; it is looked up
			// once per holder, not on every bind.
			title = itemView.findViewById(R.id.paywall_item_title);
		}
	}
}
