/*
 * Click listener that asks the target's host to navigate back. target must be a WebFragment whose
 * host is set by the time of the click.
 */
package listeners;

import android.view.View;

import com.jalvivia.udege.ui.webview.WebFragment;

/**
 * The back button of a saved-page screen: leaves the screen. Kind 2 expects a WebFragment.
 */
public final class NavigateBackListener implements View.OnClickListener
{
	public final Object target;
	public final int kind;

	public NavigateBackListener(Object target, int kind)
	{
		this.target = target;
		this.kind = kind;
	}

	@Override
	public void onClick(View v)
	{
		((WebFragment) target).host.navigateBack();
	}
}
