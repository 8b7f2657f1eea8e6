/*
 * Feeds DetailFragment a set of (value, title) pairs through createText before the fragment is
 * attached, then hosts it in a MainActivity and reads back every row of its RecyclerView. The
 * expected list fixes how each kind of value is rendered, and it checks that the fragment adds its
 * own Package Name and Icon rows after the ones it was given.
 */
package com.obrilor.monkey.myappsearch

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.obrilor.monkey.myappsearch.views.DetailFragment
import com.obrilor.monkey.myappsearch.views.MainActivity
import com.obrilor.monkey.myappsearch.views.adapters.DetailRecyclerViewAdapter
import com.obrilor.monkey.myappsearch.views.adapters.IconImageViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class DetailFragmentTest {

    @Test
    fun createTextRowsAndIconViewType() {
        SampleApps.install("com.example.camera", "Camera Plus", 12, "2026/03/14")
        val fragment = DetailFragment.createFragment("com.example.camera") as DetailFragment
        val time = SimpleDateFormat("yyyy/MM/dd").parse("2025/01/02").time
        // A null value is expected to yield no row, so "Logo" is absent from the assertion below.
        fragment.createText(null, "Logo")
        fragment.createText(time, "First Installed Time")
        fragment.createText(time, "Last Update Time")
        fragment.createText(intArrayOf(1, 2), "Gids")
        fragment.createText(arrayOf("a", "b"), "Activities")
        fragment.createText(arrayOf<String>(), "Providers")
        fragment.createText("small", "icon")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val list = fragment.view!!.findViewById<RecyclerView>(R.id.detail_recycler_view)
        val adapter = list.adapter!!
        // Each position is created and bound by hand instead of reading laid-out children, so rows
        // beyond the screen are checked too.
        val holders = (0 until adapter.itemCount).map {
            adapter.createViewHolder(list, adapter.getItemViewType(it)).apply { adapter.bindViewHolder(this, it) }
        }
        val rows = holders.map {
            it.itemView.findViewById<TextView>(R.id.detail_info_title).text.toString() to
                    it.itemView.findViewById<TextView>(R.id.detail_info_content_text_view).text.toString()
        }
        // Dates read as yyyy/MM/dd, each array element is followed by a blank line, an empty array
        // gives empty text, and any other value gets one trailing newline.
        assertEquals(listOf("First Installed Time" to "2025/01/02\n", "Last Update Time" to "2025/01/02\n",
                "Gids" to "1\n\n2\n\n", "Activities" to "a\n\nb\n\n", "Providers" to "", "icon" to "small\n",
                "Package Name" to "com.example.camera\n"), rows.take(7))
        val icon = rows.indexOfFirst { it.first == "Icon" }
        assertEquals(DetailRecyclerViewAdapter.TYPE_ICON, adapter.getItemViewType(icon))
        assertTrue(holders[icon] is IconImageViewHolder)
        assertEquals(1, rows.count { it.first == "Icon" })
        // Position 5 is the row titled "icon" in lower case, which stays a normal text row; only
        // the "Icon" row is of icon type.
        assertEquals(DetailRecyclerViewAdapter.TYPE_NOMAL, adapter.getItemViewType(5))
    }
}
