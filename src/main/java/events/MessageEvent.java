/*
 * ConsumableEvent that also carries a message of any type, fixed at construction.
 */
package events;

/**
 * A message shown once: the observer that shows it clears pending.
 */
public class MessageEvent<T> extends ConsumableEvent
{
	public final T message;

	public MessageEvent(T message)
	{
		this.message = message;
	}
}
