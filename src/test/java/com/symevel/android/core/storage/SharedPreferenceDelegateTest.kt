/*
 * Checks that sharedPreference delegates read and write the app's default preferences file, named
 * after the package with "_preferences", choosing the getter and setter by the type of the
 * default, and that a default of an unsupported type is refused.
 */
package com.symevel.android.core.storage

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferenceDelegateTest {

    /** Settings as a caller declares them. */
    class Settings {
        var visits by sharedPreference("visits", 0)
        var name by sharedPreference("name", "none")
        var tourMode by sharedPreference("tourMode", false)
    }

    @Test
    fun readsAndWritesTheAppPreferencesByType() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        // commit writes at once, so the delegate already reads 4.
        prefs.edit().putInt("visits", 4).commit()
        val settings = Settings()
        assertEquals(4, settings.visits)
        assertEquals("none", settings.name)
        settings.visits = 5
        settings.name = "Anna"
        settings.tourMode = true
        assertEquals(5, prefs.getInt("visits", 0))
        assertEquals("Anna", prefs.getString("name", null))
        assertEquals(true, prefs.getBoolean("tourMode", false))
        // A Double default is refused when the delegate is created, not when it is first used.
        assertThrows(IllegalArgumentException::class.java) { sharedPreference("when", 1.5) }
    }
}
