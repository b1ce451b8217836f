/*
 * Click listener for the paywall screen's menu button; each click calls openDrawer on the held
 * fragment's navigation field.
 */
package billing;

import android.view.View;

import com.jalvivia.udege.ui.paywall.PaywallFragment;

/**
 * The paywall's menu button: opens the drawer, as menu_toggle does on the other screens.
 */
public final class MenuClickListener implements View.OnClickListener
{
	public final PaywallFragment fragment;

	public MenuClickListener(PaywallFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v)
	{
		fragment.navigation.openDrawer();
	}
}
