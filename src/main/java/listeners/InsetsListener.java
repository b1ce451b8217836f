/*
 * Window insets listener that copies the top system-window inset into the drawer header's top
 * padding. It keeps the header's other paddings and returns the insets unconsumed, so other views
 * still receive them.
 */
package listeners;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.jalvivia.udege.ui.main.MainActivity;

/**
 * Kind 2: the drawer's header keeps clear of the status bar.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener
{
	public final MainActivity activity;
	public final int kind;

	public InsetsListener(MainActivity activity, int kind)
	{
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets)
	{
		View header = activity.headerView;
		// The top padding is replaced, not added to, so repeated inset passes leave the same
		// padding instead of making it grow.
		header.setPadding(header.getPaddingLeft(), insets.getSystemWindowInsetTop(), header.getPaddingRight(), header.getPaddingBottom());
		return insets;
	}
}
