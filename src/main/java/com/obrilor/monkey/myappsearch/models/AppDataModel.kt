/*
 * Plain mutable holder for one installed app's name, package, size, install and update dates, and
 * icon.
 */
package com.obrilor.monkey.myappsearch.models

import android.graphics.drawable.Drawable

class AppDataModel {

    lateinit var appName: String

    lateinit var appPackageName: String

    var appSize: Long = 0

    lateinit var lastModifiedDate: String

    lateinit var firstInstalledDate: String

    lateinit var appIcon: Drawable
}
