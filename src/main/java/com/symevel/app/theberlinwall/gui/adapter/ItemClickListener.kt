/*
 * Callback through which MoreItemsAdapter reports the position of a tapped row.
 */
package com.symevel.app.theberlinwall.gui.adapter

interface ItemClickListener {
    fun onItemClick(position: Int)
}
