package com.galletra.androidlib.events;

// An interface for a basic event dispatcher.
public interface IEventDispatcher {

    /**
     * Add event listener for specified event type.
     *
     * @param type the event type.
     * @param listener a non-null event listener instance.
     */
    public void addEventListener(final int type, final IEventListener listener);

    /**
     * Remove event listener for specified event type.
     *
     * @param type the event type.
     * @param listener the event listener instance.
     */
    public void removeEventListener(final int type, final IEventListener listener);

    /**
     * Dispatch event to all registered listeners, if any.
     *
     * @param event the event to dispatch.
     */
    public void dispatchEvent(final Event event);

    /**
     * Checks if the given event listener is registered for the given type.
     *
     * @param type the event type.
     * @param listener the event listener instance.
     * @return true, if the listener is registered for the given type, false otherwise.
     */
    public boolean hasEventListener(final int type, final IEventListener listener);
}
