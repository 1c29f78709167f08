package com.symevel.android.core.storage

import android.content.Context
import android.content.SharedPreferences
import net.kibotu.ContextHelper
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Picks the getter and putter pair by the runtime type of defaultValue, so T is fixed by the
 * default, not the declared property type; a null default or any type other than Boolean, Int,
 * Long, Float or String falls to the else branch and throws IllegalArgumentException. The final
 * cast only restates the delegate's type as T.
 */
@Suppress("UNCHECKED_CAST")
fun <T> sharedPreference(
    key: String,
    defaultValue: T
): ReadWriteProperty<Any, T> =
    when (defaultValue) {
        is Boolean ->
            SharedPreferenceDelegate(
                ContextHelper.getApplication() as Context,
                defaultValue,
                SharedPreferences::getBoolean,
                SharedPreferences.Editor::putBoolean,
                key
            )
        is Int ->
            SharedPreferenceDelegate(
                ContextHelper.getApplication() as Context,
                defaultValue,
                SharedPreferences::getInt,
                SharedPreferences.Editor::putInt,
                key
            )
        is Long ->
            SharedPreferenceDelegate(
                ContextHelper.getApplication() as Context,
                defaultValue,
                SharedPreferences::getLong,
                SharedPreferences.Editor::putLong,
                key
            )
        is Float ->
            SharedPreferenceDelegate(
                ContextHelper.getApplication() as Context,
                defaultValue,
                SharedPreferences::getFloat,
                SharedPreferences.Editor::putFloat,
                key
            )
        is String ->
            SharedPreferenceDelegate(
                ContextHelper.getApplication() as Context,
                defaultValue,
                SharedPreferences::getString,
                SharedPreferences.Editor::putString,
                key
            )
        else -> throw IllegalArgumentException()
    } as ReadWriteProperty<Any, T>

/**
 * Reads and writes one key of the app's preferences with the getter and putter of its type.
 */
class SharedPreferenceDelegate<T>(
    context: Context,
    private val defaultValue: T,
    private val getter: SharedPreferences.(String, T) -> T,
    private val setter: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor,
    private val key: String
) : ReadWriteProperty<Any, T> {

    // The file name is the package name plus "_preferences", the same file Android uses for its
    // default preferences; for package "a.b" that is "a.b_preferences". It is opened once, when
    // the delegate is built.
    private val preferences = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    // The stored value is returned, or defaultValue when the key is absent; thisRef and property
    // are ignored, so the key comes only from the constructor.
    override fun getValue(thisRef: Any, property: KProperty<*>): T = preferences.getter(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // apply() updates the in-memory preferences at once, so a following read sees the value,
        // but writes to disk in the background without reporting failure.
        preferences.edit().setter(key, value).apply()
    }
}
