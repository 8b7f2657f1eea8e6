package com.obrilor.monkey.myappsearch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.obrilor.monkey.myappsearch.views.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * The app's start under its host, Robolectric (see README): not a test. Launches MainActivity on a
 * device with the sample apps, prints the title and the listed rows, and saves the screen as a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        SampleApps.installSamples()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        println("Title: " + activity.findViewById<Toolbar>(R.id.toolbar_activity_main).title)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewMainActivity)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println(listOf(R.id.appName, R.id.appDataSize, R.id.firstInstalledDate)
                    .joinToString(" | ") { row.findViewById<TextView>(it).text })
        }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        FileOutputStream("target/start.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/start.png")
    }
}
