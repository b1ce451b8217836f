/*
 * One object serves as two unrelated callbacks that share the fields owner and argument. As a
 * swipe-refresh listener, owner is a RegistroFragment and argument is the View used for the
 * snackbar. As a purchases Callback, owner is a MainActivity and argument is a Bundle, which may
 * be null. The constructor arguments must match the role an instance is used for, or the casts
 * throw ClassCastException.
 */
package app.ui.binding;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.main.MainActivity;
import com.jalvivia.udege.ui.registro.RegistroFragment;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.interfaces.Callback;

import billing.CustomerInfoCallback;

public final class RefreshCallback implements Callback, SwipeRefreshLayout.OnRefreshListener {

    public final Object owner;
    public final Object argument;

    public RefreshCallback(Object owner, Object argument) {
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public void onRefresh() {
        RegistroFragment registroFragment = (RegistroFragment) this.owner;
        View view = (View) this.argument;

        LiveData<Boolean> dataSource = registroFragment.mainViewModel.networkAvailable;
        // A value never set is null, and null counts as not connected.
        Boolean bool = dataSource.getValue();

        // Example: a value of null or false means disconnected, and only true starts a refresh.
        boolean connected = (bool != null) && bool;

        if (connected) {
            registroFragment.registroViewModel.refresh(true);
        }
        else {
            // The spinner that the swipe started is stopped here, since this branch starts no
            // refresh.
            registroFragment.swipeRefresh.setRefreshing(false);
            Snackbar.make(view, view.getResources().getText(R.string.sb_disconnected), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReceived(Object value) {
        MainActivity mainActivity = (MainActivity) this.owner;
        Bundle bundle = (Bundle) this.argument;
        Boolean received = (Boolean) value;
        final int eid = MainActivity.STATE_FLAGS;

        // received is unboxed, so a null value throws. When it is true, customer info is fetched
        // from the shared Purchases instance and handed to CustomerInfoCallback with the same
        // activity and bundle. Otherwise ads start and the paywall menu entry is hidden.
        if (received) {
            Purchases purchases = Purchases.getSharedInstance();
            purchases.getCustomerInfo(new CustomerInfoCallback(
                    mainActivity, bundle
            ));
        }
        else {
            // initAds gets true only when no bundle was passed in.
            mainActivity.initAds(bundle == null);
            mainActivity.navMenu.findItem(R.id.nav_paywall).setVisible(false);
        }
    }
}
