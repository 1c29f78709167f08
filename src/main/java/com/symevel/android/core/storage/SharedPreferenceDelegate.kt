package com.symevel.android.core.storage

import android.content.Context
import android.content.SharedPreferences
import net.kibotu.ContextHelper
import kotlin.properties.ReadWriteProperty

/**
 * T is erased at runtime, so the default value's class picks which getter and putter pair is used,
 * and the unchecked cast rests on that match. Only Boolean, Int, Long, Float and String are
 * accepted; any other type, or a null default, throws IllegalArgumentException.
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
