/*
 * Observer that writes each subtitle value to MainActivity's support action bar. When the activity
 * has no action bar the value is dropped, and a null subtitle clears the one shown.
 */
package listeners;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.Observer;

import com.jalvivia.udege.ui.main.MainActivity;

/**
 * Kind 3: the screen's subtitle goes to the toolbar.
 */
public final class SubtitleObserver implements Observer<String>
{
	public final MainActivity activity;
	public final int kind;

	public SubtitleObserver(MainActivity activity, int kind)
	{
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void onChanged(String subtitle)
	{
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) actionBar.setSubtitle(subtitle);
	}
}
