/*
 * Installs sample packages into Robolectric's package manager, each backed by a real temporary
 * file whose length sets the app's size and whose install date comes from a yyyy/MM/dd string.
 * installSamples fills the device that the tests share.
 */
package com.obrilor.monkey.myappsearch

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat

/** Puts apps on the Robolectric device, each with an APK file of the given size. */
object SampleApps {

    fun install(packageName: String, label: String, megabytes: Long, installed: String, flags: Int = 0) {
        val apk = File.createTempFile(packageName, ".apk")
        apk.deleteOnExit()
        // Sets only the length: 12 gives 12 x 1048576 + 1000 = 12583912 bytes.
        RandomAccessFile(apk, "rw").use { it.setLength(megabytes * 1048576 + 1000) }
        val time = SimpleDateFormat("yyyy/MM/dd").parse(installed).time
        val info = PackageInfo()
        info.packageName = packageName
        info.versionName = "1.2"
        info.versionCode = 12
        info.firstInstallTime = time
        // Last update is three days after install, so 2026/03/14 becomes 2026/03/17.
        info.lastUpdateTime = time + 86400000L * 3
        info.requestedPermissions = arrayOf("android.permission.INTERNET", "android.permission.CAMERA")
        // There is one flag per requested permission, in the same order: INTERNET granted, CAMERA
        // not.
        info.requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED, 0)
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo.packageName = packageName
        info.applicationInfo.nonLocalizedLabel = label
        info.applicationInfo.sourceDir = apk.path
        // The default 0 makes a user app; FLAG_SYSTEM keeps an app out of the main list.
        info.applicationInfo.flags = flags
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(info)
    }

    /** The start's device: three user apps and one system app. */
    fun installSamples() {
        install("com.example.camera", "Camera Plus", 12, "2026/03/14")
        install("com.example.notes", "notes", 3, "2026/11/02")
        install("com.example.weather", "Weather", 25, "2025/07/30")
        install("com.example.settings", "System Settings", 40, "2026/12/01", ApplicationInfo.FLAG_SYSTEM)
    }
}
