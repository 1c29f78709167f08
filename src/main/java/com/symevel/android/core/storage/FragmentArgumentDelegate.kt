/*
 * Keeps a fragment property in the fragment's arguments Bundle under the property's name, so
 * reading with no arguments gives null.
 */
package com.symevel.android.core.storage

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads and writes a fragment argument under the property's name.
 */
class FragmentArgumentDelegate<T : Any> : ReadWriteProperty<Fragment, T?> {

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T? =
        thisRef.arguments?.get(property.name) as T?

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T?) {
        // A fragment without arguments gets a new Bundle attached first, so the first write is not
        // lost.
        val args = thisRef.arguments ?: Bundle().also { thisRef.arguments = it }
        // bundleOf picks the Bundle put method by the value's runtime type.
        args.putAll(bundleOf(property.name to value))
    }
}
