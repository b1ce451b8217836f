/*
 * Runnable that closes the main drawer's start side. post queues the close on the drawer view's
 * message queue, so it runs on the UI thread whichever thread calls run.
 */
package host;

import androidx.core.view.GravityCompat;

import com.jalvivia.udege.ui.main.MainActivity;

/**
 * Closes the main drawer. It runs on its own thread, so the close is posted to the drawer's UI
 * thread.
 */
public final class DrawerRunnable implements Runnable
{
	public final MainActivity activity;

	public DrawerRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.drawerLayout.post(() -> activity.drawerLayout.closeDrawer(GravityCompat.START));
	}
}
