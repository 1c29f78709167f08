package com.symevel.android.core.extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import net.kibotu.ContextHelper

object ViewExtensions {

    /**
     * Hides the soft keyboard of the activity in front, if one of its views holds the focus.
     */
    @JvmStatic
    fun hideKeyboard() {
        val activity = ContextHelper.getActivity() ?: return
        val focused = activity.currentFocus ?: return
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(focused.windowToken, 0)
    }
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Sets a click listener that receives the view itself.
 */
fun <T : View> T.onClick(function: (T) -> Unit) {
    setOnClickListener { function(this) }
}
