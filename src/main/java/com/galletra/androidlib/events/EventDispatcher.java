package com.galletra.androidlib.events;

import java.util.ArrayList;
import java.util.HashMap;

// An implementation class for a basic event dispatcher.
public class EventDispatcher implements IEventDispatcher {
    /**
     * Maps each event type to its listeners in the order they were added. Removing the last
     * listener also removes the type's entry.
     */
    private HashMap<Integer, ArrayList<IEventListener>> mListeners;

    /**
     * Default constructor.
     */
    public EventDispatcher() {
        mListeners = new HashMap<Integer, ArrayList<IEventListener>>();
    }

    /** {@inheritDoc} */
    public void addEventListener(final int type, final IEventListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("EventDispatcher: tried to add null object as listener");
        }
        ArrayList<IEventListener> listeners = mListeners.get(type);
        if (listeners == null) {
            listeners = new ArrayList<IEventListener>();
        }

        // Duplicates are caught with contains, which uses equals. Two instances with the same
        // getId can both be added here, unlike with addEventListenerOnce.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        // Store the listener list for this type
        mListeners.put(type, listeners);
    }

    /**
     * Add event listener only once.
     *
     * @param aType The event type.
     * @param aListener The event listener.
     */
    public void addEventListenerOnce(final int aType, final IEventListener aListener) {
        if (aListener == null) {
            throw new IllegalArgumentException("EventDispatcher: tried to add null object as listener");
        }
        // Duplicates are caught by getId, so a second instance with an already registered id is
        // ignored.
        if (!hasEventListener(aType, aListener)) {
            addEventListener(aType, aListener);
        }
    }

    /** {@inheritDoc} */
    public void removeEventListener(final int type, final IEventListener listener) {
        // Find ArrayList of listener-objects
        ArrayList<IEventListener> listeners = mListeners.get(type);
        // The list is not null:
        if (listeners != null) {
            // Remove listener from the list
            listeners.remove(listener);
            // If the last listener was removed, remove the ArrayList too:
            if (listeners.size() == 0) {
                // No empty list stays in the map, so a type with no listeners behaves like one
                // never registered.
                mListeners.remove(type);
            }
        }
    }

    /** {@inheritDoc} */
    public void dispatchEvent(final Event event) {
        // Listeners are called in the order they were added. Event types with no list are ignored.
        ArrayList<IEventListener> list = mListeners.get(event.getType());
        if (list != null) {
            // A copy is walked, so a listener may remove itself while it handles the event.
            for (IEventListener listener : new ArrayList<>(list)) {
                if (listener == null) {
                    list.remove(listener);
                    continue;
                }
                listener.handleEvent(event);
            }
            // Remove empty list
            if (list.size() == 0) {
                mListeners.remove(event.getType());
            }
        }
    }

    /**
     * Remove listeners for specified event type.
     *
     * @param aType The event type to remove listeners for.
     */
    public void clearListeners(final int aType) {
        // Drops every listener for the type. Other types are not affected.
        mListeners.remove(aType);
    }

    /**
     * Remove all listeners in this instance.
     */
    public void clearListeners() {
        mListeners.clear();
    }

    /**
     * Returns true if a listener with the same id as aListener is registered for the given aType.
     *
     * @param aType The event type.
     * @param aListener The listener.
     * @return true, if there is a listener for that type and listener, false otherwise.
     */
    public boolean hasEventListener(final int aType, final IEventListener aListener) {
        if (aListener == null) {
            return false;
        }
        ArrayList<IEventListener> lListeners = mListeners.get(aType);
        if (lListeners == null) {
            return false;
        }
        for (IEventListener lListener : lListeners) {
            // Matching uses getId().equals, not instance identity.
            if (lListener.getId().equals(aListener.getId())) {
                return true;
            }
        }
        return false;
    }
}
