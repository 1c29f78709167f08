// Replacement (stubs/) for net.kibotu's resource extensions, which are not served.
package net.kibotu.resourceextension

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import net.kibotu.ContextHelper

val Int.resDrawable: Drawable
    get() = ContextCompat.getDrawable(ContextHelper.getApplication()!!, this)!!
