/*
 * Mutable one-shot flag: pending starts true, and whoever acts on it sets it false.
 */
package events;

/**
 * A LiveData value handled once: the observer that handles it clears pending.
 */
public class ConsumableEvent
{
	public boolean pending = true;
}
