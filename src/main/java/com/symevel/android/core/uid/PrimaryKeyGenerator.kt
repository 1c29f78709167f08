package com.symevel.android.core.uid

import java.util.concurrent.atomic.AtomicInteger

/**
 * Simple primary key generator. Useful for some number of concurrent operations. Every generated key
 * by this class is unique, regardless of the number of concurrently established operations.
 */
open class PrimaryKeyGenerator {

    private var START_UID: Int = 0

    /**
     * This hidden tracker should be incremented and
     * retrieved in a synchronized manner. It can be called several times from different threads.
     */
    private val nextUID = AtomicInteger(START_UID)

    /**
     * Atomically returns the next unique number.
     *
     * @return a unique number.
     */
    fun newUID(): Int {
        // The counter is read before it is incremented. Once it has wrapped below START_UID, every
        // call throws IllegalStateException.
        check(isValid(nextUID.get())) { "UID pool depleted" }
        // The first key is 1 because the increment happens before the value is returned.
        return nextUID.incrementAndGet()
    }

    private fun isValid(uid: Int): Boolean {
        return uid >= START_UID
    }

}
