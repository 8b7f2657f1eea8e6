/*
 * Shows a detail list of ShowItemEntityModel rows as title and content pairs, giving the row
 * titled exactly "Icon" its own layout that also shows an app icon. getItemViewType picks a type
 * per position, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder
 * then fills the holder, choosing what to set by the holder's class rather than by the view type.
 */
package com.obrilor.monkey.myappsearch.views.adapters

import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.obrilor.monkey.myappsearch.R
import com.obrilor.monkey.myappsearch.models.ShowItemEntityModel

import java.text.SimpleDateFormat

/**
 * The icon drawable may be null; the icon row then binds only its two texts and leaves the image
 * view as inflated.
 */
class DetailRecyclerViewAdapter(private val itemList: List<ShowItemEntityModel>, private val icon: Drawable?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type ids: TYPE_ICON is 0 and TYPE_NOMAL is 1.
     */
    companion object {
        const val TYPE_NOMAL = 1
        const val TYPE_ICON = 0
    }

    /**
     * The title match is exact and case-sensitive, so "Icon" gives 0 while "icon" or "Version"
     * gives 1.
     */
    override fun getItemViewType(position: Int): Int {
        val item = itemList[position]
        // The row titled "Icon" is shown with the app icon
        return if (item.title == "Icon") {
            TYPE_ICON
        } else {
            TYPE_NOMAL
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than TYPE_NOMAL gets the icon layout and holder.
        when (viewType) {
            TYPE_NOMAL -> {
                val cellLayout = LayoutInflater.from(parent?.context).inflate(R.layout.cell_detail_recycler_view, parent, false)
                return TextItemViewHolder(cellLayout)
            }
            else -> {
                val cellLayout = LayoutInflater.from(parent?.context).inflate(R.layout.cell_detail_icon_recycler_view, parent, false)
                return IconImageViewHolder(cellLayout)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val item = itemList[position]
        // A null holder matches neither branch, so nothing is bound.
        when (holder) {
            is TextItemViewHolder -> {
                with(holder) {
                    title?.text = item.title
                    detailInfoContent?.text = item.contentDetailInfo
                }
            }
            is IconImageViewHolder -> {
                with(holder) {
                    title.text = item.title
                    detailInfoContent.text = item.contentDetailInfo
                    // The qualified this is needed because the holder's own icon field shadows the
                    // adapter's icon.
                    if (this@DetailRecyclerViewAdapter.icon != null) {
                        this.icon.setImageDrawable(this@DetailRecyclerViewAdapter.icon)
                    }
                }
            }
        }
    }

    private fun convertTimeStamp(timeStamp: String): String {
        val dateFormat= SimpleDateFormat("yyyy/MM/dd")
        return dateFormat.format(timeStamp)
    }

}
