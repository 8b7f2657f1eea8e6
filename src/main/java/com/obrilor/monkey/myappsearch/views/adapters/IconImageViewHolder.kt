/*
 * Holds the title text, content text and icon image views of the icon row layout. They are looked
 * up once when the holder is created, so each bind reuses them.
 */
package com.obrilor.monkey.myappsearch.views.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.obrilor.monkey.myappsearch.R

class IconImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var title = view.findViewById<TextView>(R.id.detail_info_title)
    var detailInfoContent = view.findViewById<TextView>(R.id.detail_info_content_text_view)
    var icon = view.findViewById<ImageView>(R.id.icon_image_view)
}
