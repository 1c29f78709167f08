/*
 * Shows one text row per string in an optional list, built from the more_item_row layout, and
 * reports taps to the ItemClickListener given at construction. A null list behaves like an empty
 * one. Each ViewHolder sets itself as the click handler of its row layout when bound and passes
 * the tapped position on.
 */
package com.symevel.app.theberlinwall.gui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.symevel.app.theberlinwall.R

class MoreItemsAdapter (
    private val context: Context?,
    private val data: List<String>?,
    private val clickListener: ItemClickListener
) : RecyclerView.Adapter<MoreItemsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.more_item_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null list gives an item count of 0, so the empty-string fallback only guards the call.
        val text = data?.get(position) ?: ""
        holder.bindItem(text)
    }

    override fun getItemCount() = data?.size ?: 0

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var mainLayout: LinearLayout
        private var titleTextView: TextView

        init {
            mainLayout = itemView.findViewById(R.id.more_item_layout)
            titleTextView = itemView.findViewById(R.id.more_item_text)
        }

        fun bindItem(text: String) {
            titleTextView.text = text
            // The listener is set again on every bind, but it is always this same holder, so
            // rebinding swaps nothing.
            mainLayout.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // adapterPosition is read when the tap happens, so it follows the row's current place
            // in the adapter rather than its place when bound. It can be RecyclerView.NO_POSITION
            // (-1) while a change is pending, and it is passed on unchecked.
            clickListener.onItemClick(adapterPosition)
        }

    }
}
