/*
 * Fills a RecyclerView with legend rows built from the map_legend_item layout, one row per (label,
 * drawable resource id) pair in the list. The adapter only reads the list. Each ViewHolder looks
 * up its image and text views once, and each bind writes a pair into them.
 */
package com.symevel.app.theberlinwall.gui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.symevel.app.theberlinwall.R

//show the types and titles of the legend in the itemized list

class MapLegendAdapter (
    private val context: Context?,
    private val data: List<Pair<String, Int>>
) : RecyclerView.Adapter<MapLegendAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.map_legend_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data[position].let {
            // The pair's order is reversed here: second, the drawable id, goes to bindItem's icon,
            // and first, the label, goes to its text.
            holder.bindItem(it.second, it.first)
        }
    }

    override fun getItemCount() = data.size

    inner class ViewHolder(
        itemView: View,
    ): RecyclerView.ViewHolder(itemView) {
        private var image: ImageView
        private var title: TextView

        init {
            image = itemView.findViewById(R.id.legend_item_image)
            title = itemView.findViewById(R.id.legend_item_text)
        }

        fun bindItem(icon: Int, text: String) {
            title.text = text
            image.setImageResource(icon)
        }

    }

}
