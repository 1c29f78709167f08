package com.galletra.androidlib.events;

// Simple event base class.
public class Event {
    //
    // Private Attributes
    //

    /** Event type constant. */
    private final int mType;

    //
    // Constructor
    //

    /**
     * Constructor.
     *
     * @param aType the event type constant.
     */
    public Event(final int aType) {
        // The type is fixed for the event's lifetime; EventDispatcher uses it as the key that
        // selects listeners.
        mType = aType;
    }

    //
    // Getters / Setters
    //

    /**
     * Returns the event type constant.
     *
     * @return the event type constant.
     */
    public int getType() {
        return mType;
    }
}
