/*
 * Caches the title and content text views of the plain detail row layout. It looks them up by the
 * same ids that the icon row holder uses.
 */
package com.obrilor.monkey.myappsearch.views.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.obrilor.monkey.myappsearch.R

class TextItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var title = view.findViewById<TextView>(R.id.detail_info_title)
    var detailInfoContent = view.findViewById<TextView>(R.id.detail_info_content_text_view)

}
