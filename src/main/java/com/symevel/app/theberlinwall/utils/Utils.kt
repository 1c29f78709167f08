/*
 * Helpers for the app's screens: status bar colour and icon shade, bottom navigation check marks,
 * and lookups of the navigation controller from an activity or a fragment. The JvmName annotation
 * makes Java callers see the top-level functions as static methods of Utils.
 */
@file:JvmName("Utils")

package com.symevel.app.theberlinwall.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.symevel.app.theberlinwall.R

/**
 * Each constant carries the android.graphics.Color int that setStatusBarColor writes to the
 * window.
 */
enum class StatusBar(val color: Int) {
    transparent(Color.TRANSPARENT),
    white(Color.WHITE),
    black(Color.BLACK)
}

/**
 * Colours the status bar; with lightStatusBar its icons are drawn dark.
 */
@Suppress("DEPRECATION")
fun setStatusBarColor(activity: Activity, statusBarColor: StatusBar, lightStatusBar: Boolean) {
    activity.window.statusBarColor = statusBarColor.color
    val decor = activity.window.decorView
    // Only the light-status-bar bit is set or cleared; any other flags already in
    // systemUiVisibility are kept.
    decor.systemUiVisibility = if (lightStatusBar)
        decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    else
        decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
}

/**
 * Marks the item as selected without running the selection listener.
 */
fun checkItem(bottomNavigationView: BottomNavigationView, itemId: Int) {
    // An id that is not in the menu gives null, and then nothing changes.
    bottomNavigationView.menu.findItem(itemId)?.isChecked = true
}

/**
 * Leaves no item of the bar selected.
 */
fun uncheckAllItems(bottomNavigationView: BottomNavigationView) {
    val menu = bottomNavigationView.menu
    // The group is made non-exclusive first so that each item can be cleared on its own; the last
    // line makes it exclusive again.
    menu.setGroupCheckable(0, true, false)
    for (i in 0 until menu.size()) menu.getItem(i).isChecked = false
    menu.setGroupCheckable(0, true, true)
}

/**
 * Looks up the controller of the nav_host_fragment view in this activity's layout.
 */
val Activity.navController: NavController
    get() = Navigation.findNavController(this, R.id.nav_host_fragment)

fun Fragment.getNavController(): NavController = NavHostFragment.findNavController(this)

val Fragment.navController: NavController
    /**
     * The JvmName keeps this getter from clashing on the JVM with getNavController() above, which
     * would otherwise have the same name and signature.
     */
    @JvmName("fragmentNavController") get() = getNavController()
