/*
 * Observer that turns a pending ConsumableEvent into a long Snackbar on the content frame, using
 * the sb_login_rejected string.
 */
package host;

import androidx.lifecycle.Observer;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.main.MainActivity;

import events.ConsumableEvent;

/**
 * errorState: the stored IXTAVEL credentials were refused. Shown once per event.
 */
public final class ErrorObserver implements Observer<ConsumableEvent>
{
	public final MainActivity activity;
	public final NavigationView navigationView;

	public ErrorObserver(MainActivity activity, NavigationView navigationView)
	{
		this.activity = activity;
		this.navigationView = navigationView;
	}

	@Override
	public void onChanged(ConsumableEvent event)
	{
		// LiveData redelivers its last value to a new observer, for example after rotation.
		// Clearing pending before showing keeps the same event from showing the Snackbar twice.
		if (event.pending)
		{
			event.pending = false;
			Snackbar.make(activity.findViewById(R.id.content_frame), R.string.sb_login_rejected, Snackbar.LENGTH_LONG).show();
		}
	}
}
