package com.symevel.android.core.ui.nullobjects

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * The block is skipped when the text is null or empty. The returned watcher can be passed to
 * removeTextChangedListener to detach it.
 */
fun EditText.beforeTextChanged(block: (s: CharSequence, start: Int, count: Int, after: Int) -> Unit): TextWatcher {
    val textWatcher = object : SimpleTextWatcher() {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // s is the text before the change, so edits that start from an empty field never reach
            // the block.
            if (s == null || s.length <= 0) return
            block(s, start, count, after)
        }
    }
    addTextChangedListener(textWatcher)
    return textWatcher
}

fun EditText.onTextChanged(block: (s: CharSequence, start: Int, before: Int, count: Int) -> Unit): TextWatcher {
    val textWatcher = object : SimpleTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s == null || s.length <= 0) return
            block(s, start, before, count)
        }
    }
    addTextChangedListener(textWatcher)
    return textWatcher
}

fun EditText.afterTextChanged(block: (s: CharSequence) -> Unit): TextWatcher {
    val textWatcher = object : SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            // When the field is cleared to empty, the block is not called, so callers never see
            // the empty state.
            if (s == null || s.length <= 0) return
            block(s)
        }
    }
    addTextChangedListener(textWatcher)
    return textWatcher
}

/**
 * An abstract implementation of the text watcher interface that provides a default implementation for all interface
 * methods. To make use of this class you can just override the methods you need, and all the other methods will be ignored.
 */
abstract class SimpleTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {

    }
}
