/*
 * Observer of a one-shot ConsumableEvent that calls MainActivity.logout. Clearing pending first
 * means a redelivered event, for example after the observer subscribes again, causes no second
 * logout.
 */
package listeners;

import androidx.lifecycle.Observer;

import com.jalvivia.udege.ui.main.MainActivity;

import events.ConsumableEvent;

/**
 * Kind 3: the signed-in account was removed, so the app signs out to the logon screens, once per event.
 */
public final class UserObserver implements Observer<ConsumableEvent>
{
	public final MainActivity activity;
	public final int kind;

	public UserObserver(MainActivity activity, int kind)
	{
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public void onChanged(ConsumableEvent event)
	{
		if (event.pending)
		{
			event.pending = false;
			activity.logout();
		}
	}
}
