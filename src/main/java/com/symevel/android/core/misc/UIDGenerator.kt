package com.symevel.android.core.misc

import com.symevel.android.core.uid.PrimaryKeyGenerator

/**
 * Process-wide generator of unique ids.
 */
object UIDGenerator : PrimaryKeyGenerator()
