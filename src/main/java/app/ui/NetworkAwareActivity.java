/*
 * Keeps the subclass's network callback registered with ConnectivityManager only while the
 * activity is resumed. onCreate fetches the manager that onResume and onPause use, and
 * getNetworkCallback should return the same object each time so that onPause unregisters the one
 * that was registered.
 */
package app.ui;

import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class NetworkAwareActivity extends AppCompatActivity {
	
	/** Devuelve el ConnectivityManager.NetworkCallback que se registra mientras la actividad está visible. */
	public abstract Object getNetworkCallback();
	
	public ConnectivityManager connectivityManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(connectivityManager != null) {
			connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) getNetworkCallback());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// From API 24 the callback tracks the default network; older versions use a request built
		// with the builder's defaults.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			connectivityManager.registerDefaultNetworkCallback((ConnectivityManager.NetworkCallback) getNetworkCallback());
		} else {
			NetworkRequest.Builder builder = new NetworkRequest.Builder();
			connectivityManager.registerNetworkCallback(builder.build(), (ConnectivityManager.NetworkCallback) getNetworkCallback());
		}
	}
}
