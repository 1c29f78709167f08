package com.galletra.androidlib.events;

// An interface for a basic event listener.
public interface IEventListener {
    /**
     * Gets this instance`s id.
     *
     * @return the id.
     */
    public String getId();

    /**
     * Handles dispatched events by the registered event dispatcher.
     *
     * @param event the event.
     */
    public void handleEvent(final Event event);
}
