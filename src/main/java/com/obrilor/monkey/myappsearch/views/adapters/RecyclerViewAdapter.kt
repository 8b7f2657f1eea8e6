/*
 * Lists installed apps with name, icon, size and first install date, and passes taps and long
 * presses on a row to an OnItemClickListener. The inner ViewHolder registers itself as the click
 * and long-click listener when it is created. Being inner, it reads the adapter's
 * itemClickListener at the moment of each event. So setOnItemclickListenr must be called before
 * the user can first touch a row.
 */
package com.obrilor.monkey.myappsearch.views.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.obrilor.monkey.myappsearch.R
import com.obrilor.monkey.myappsearch.models.AppDataModel

class RecyclerViewAdapter(val itemList: List<AppDataModel>, private val context: Context) : RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>() {

    /**
     * Lateinit: a click before the listener is set throws UninitializedPropertyAccessException.
     */
    lateinit var itemClickListener: OnItemClickListener

    fun setOnItemclickListenr(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val cellLayout = LayoutInflater.from(parent?.context).inflate(R.layout.cell_recycler_view_main, parent, false)
        return ViewHolder(cellLayout)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        val item = itemList[position]
        if (holder != null)
                with(holder) {
                    cellText.text = item.appName
                    icon.setImageDrawable(item.appIcon)
                    // The size is appSize's toString followed directly by "MB", with no space
                    // between them.
                    appDataSize.text = item.appSize.toString() + "MB"
                    // The label comes from a string resource and is followed by a colon and the
                    // date text exactly as the model holds it.
                    firstInstalledDate.text = "${context.getString(R.string.installed_date)}: ${item.firstInstalledDate}"

                }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
        fun onItemLongClick(view: View, position: Int)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {
        var cellText: TextView = view.findViewById(R.id.appName)
        var icon: ImageView = view.findViewById(R.id.icon)
        var appDataSize: TextView = view.findViewById(R.id.appDataSize)
        val firstInstalledDate: TextView = view.findViewById(R.id.firstInstalledDate)

        /**
         * Both the row and its icon listen, so a tap on the icon reports the same row as a tap
         * anywhere else.
         */
        init {
            view.setOnClickListener(this)
            icon.setOnClickListener(this)
            view.setOnLongClickListener(this)
            icon.setOnLongClickListener(this)

        }

        override fun onClick(view: View) {
            // Passes itemView, not the view that was tapped, together with the row's adapter
            // position at the time of the tap.
            itemClickListener.onItemClick(itemView, adapterPosition)
        }

        override fun onLongClick(view: View): Boolean {
            itemClickListener.onItemLongClick(itemView, adapterPosition)
            // Returning true consumes the long press, so no ordinary click follows it.
            return true
        }
    }
}
