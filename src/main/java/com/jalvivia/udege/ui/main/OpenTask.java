/*
 * Deferred handler for a drawer selection. MainActivity.createFragment resolves the item id, and a
 * null result means there is no screen to show; the drawer closes in every case.
 */
package com.jalvivia.udege.ui.main;

import androidx.core.view.GravityCompat;

import com.jalvivia.udege.ui.components.Fragment;

/**
 * A drawer item chosen: opens its screen (logout has none) and closes the drawer.
 */
public final class OpenTask implements Runnable
{
	public final MainActivity activity;
	public final int itemId;

	public OpenTask(MainActivity activity, int itemId)
	{
		this.activity = activity;
		this.itemId = itemId;
	}

	@Override
	public void run()
	{
		Fragment fragment = activity.createFragment(itemId);
		if (fragment != null) activity.navigateTo(fragment);
		activity.drawerLayout.closeDrawer(GravityCompat.START);
	}
}
