/*
 * Drives MainActivity end to end on a Robolectric device filled by SampleApps, covering listing,
 * drawer sorting, pull to refresh, search, sharing, the store and privacy web pages, the detail
 * screen and the rate prompt. Each test begins with launch, which clears the rating library's
 * singleton, installs the samples and builds a fresh activity. Helpers read the list through its
 * laid-out children after idling the main looper, so posted work has run before anything is
 * asserted. Shares are checked through the chooser intent that the activity starts.
 */
package com.obrilor.monkey.myappsearch

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.obrilor.monkey.myappsearch.views.MainActivity
import com.obrilor.monkey.myappsearch.views.WebViewActivity
import hotchemi.android.rate.AppRate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class MainActivityTest {

    /**
     * Shared text is this prefix followed by the package name, as assertShared expects.
     */
    private val storeUrl = "https://play.google.com/store/apps/details?id="
    private lateinit var activity: MainActivity

    @Before
    fun launch() {
        // AppRate keeps the first context it is given for the life of the process.
        AppRate::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        SampleApps.installSamples()
        // The samples go in before the activity is built so that its first load sees them.
        activity = start()
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun list(): RecyclerView = activity.findViewById(R.id.recyclerViewMainActivity)

    private fun names(): List<String> {
        // Runs posted work first, so the list reflects the last sort, filter or reload.
        idle()
        return (0 until list().childCount).map { list().getChildAt(it).text(R.id.appName) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun title() = activity.findViewById<Toolbar>(R.id.toolbar_activity_main).title.toString()

    private fun drawer(id: Int) {
        activity.findViewById<NavigationView>(R.id.main_drawer_navigation).menu.performIdentifierAction(id, 0)
        idle()
    }

    private fun searchView() = activity.findViewById<Toolbar>(R.id.toolbar_activity_main).menu
            .findItem(R.id.search_view).actionView as SearchView

    private fun sharedIntent(): Intent {
        // Takes the next started intent, which must be a chooser; its wrapped EXTRA_INTENT carries
        // the share text and subject.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    private fun assertShared(packageName: String, label: String) {
        val shared = sharedIntent()
        assertEquals(storeUrl + packageName, shared.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(label, shared.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    /**
     * Sends the down and up events of one back key press, then idles so that any resulting
     * fragment pop or finish has run.
     */
    private fun pressBack(target: android.app.Activity) {
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        target.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
    }

    @Test
    fun listsUserAppsNewestInstallFirst() {
        // System Settings carries FLAG_SYSTEM and is absent; the rest run from notes (2026/11/02)
        // to Camera Plus (2026/03/14) to Weather (2025/07/30), with the app itself last.
        assertEquals(listOf("notes", "Camera Plus", "Weather", "My App Search"), names())
        val row = list().getChildAt(1)
        // The APK is 12 MiB plus 1000 bytes and still reads as 12MB.
        assertEquals("12MB", row.text(R.id.appDataSize))
        assertEquals("Installed: 2026/03/14", row.text(R.id.firstInstalledDate))
        assertNotNull(row.findViewById<ImageView>(R.id.icon).drawable)
        assertEquals("Newest first", title())
        assertEquals("Ad", activity.findViewById<TextView>(R.id.adView).text)
    }

    @Test
    fun drawerSortsReorderListAndTitle() {
        // Name order is case sensitive here, so lower-case "notes" sorts after every upper-case
        // name.
        val byName = listOf("Camera Plus", "My App Search", "Weather", "notes")
        // By APK size the order is Weather 25, Camera Plus 12, notes 3, with the app's own package
        // smallest.
        val bySize = listOf("Weather", "Camera Plus", "notes", "My App Search")
        val byInstall = listOf("notes", "Camera Plus", "Weather", "My App Search")
        for ((id, title, order) in listOf(
                Triple(R.id.size_big, "Biggest first", bySize),
                Triple(R.id.size_small, "Smallest first", bySize.reversed()),
                Triple(R.id.install_old, "Oldest first", byInstall.reversed()),
                Triple(R.id.install_new, "Newest first", byInstall),
                Triple(R.id.name, "Name A-Z", byName),
                Triple(R.id.name_gyaku, "Name Z-A", byName.reversed()))) {
            // Clearing toasts first ties each "Sorted" check to this drawer item.
            ShadowToast.reset()
            drawer(id)
            assertEquals(order, names())
            assertEquals(title, title())
            assertEquals("Sorted", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun pullToRefreshReloadsInChosenOrder() {
        drawer(R.id.size_big)
        // These changes are made after the first load, so they show up only if the refresh reloads
        // from the package manager.
        SampleApps.install("com.example.maps", "Maps", 30, "2024/01/01")
        shadowOf(activity.packageManager).removePackage("com.example.notes")
        val layout = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        layout.isRefreshing = true
        // A pull ends in an animation that Robolectric does not run: call the listener it would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Maps (30MB) leads and notes is gone, so the reload kept biggest-first rather than the
        // default newest-first.
        assertEquals(listOf("Maps", "Weather", "Camera Plus", "My App Search"), names())
        // The spinner must be turned off once the reload ends.
        assertFalse(layout.isRefreshing)
    }

    @Test
    fun searchFiltersAsTypedAndFocusLossRestores() {
        val search = searchView()
        search.isIconified = false
        idle()
        // Robolectric's Activity.getCurrentFocus reports only what the test sets.
        shadowOf(activity).setCurrentFocus(search.findFocus())
        // Matching ignores case: "CAM" finds "Camera Plus".
        search.setQuery("CAM", false)
        assertEquals(listOf("Camera Plus"), names())
        // A blank query leaves the previous filter in place rather than showing all apps.
        search.setQuery("  ", false)
        assertEquals(listOf("Camera Plus"), names())
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(search.findFocus(), 0)
        val keyboard = shadowOf(imm)
        assertTrue(keyboard.isSoftInputVisible)
        // Submitting the query hides the soft keyboard.
        search.setQuery("CAM", true)
        assertFalse(keyboard.isSoftInputVisible)
        // Losing focus restores the full list of four user apps.
        search.clearFocus()
        assertEquals(4, names().size)
    }

    @Test
    fun tapOnRowSharesThatApp() {
        // Child 1 is Camera Plus in the default newest-first order.
        list().getChildAt(1).performClick()
        assertShared("com.example.camera", "Camera Plus")
        searchView().setQuery("weath", false)
        idle()
        // After filtering to "weath" the only child is Weather, so sharing follows the filtered
        // list, not the original positions.
        list().getChildAt(0).performClick()
        assertShared("com.example.weather", "Weather")
    }

    @Test
    fun drawerShareSharesThisApp() {
        drawer(R.id.share)
        // The share carries the app's own package and label, not a row's.
        assertShared("com.obrilor.monkey.myappsearch", "My App Search")
    }

    @Test
    fun drawerFindMoreAppsOpensStorePage() {
        drawer(R.id.find_more_apps)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // First try: a plain view intent for the store URL.
        assertEquals(activity.getString(R.string.dogfooder_store_url), intent.dataString)
        // With no app on the device to take the link, the page opens in the app's own web view.
        shadowOf(activity.application).checkActivities(true)
        drawer(R.id.find_more_apps)
        val fallback = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, fallback.component!!.className)
        assertEquals(activity.getString(R.string.dogfooder_store_url), fallback.getStringExtra(WebViewActivity.URL_TAG))
    }

    @Test
    fun privacyPolicyOpensWebViewAndBackWalksHistory() {
        drawer(R.id.privacy_policy)
        // Builds the web activity from the intent the drawer started, as the system would.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val webView = web.findViewById<WebView>(R.id.web_view)
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(webView).lastLoadedUrl)
        assertEquals("Ad", web.findViewById<TextView>(R.id.adView).text)
        // The user follows a link from the policy page.
        shadowOf(webView).pushEntryToHistory(activity.getString(R.string.privacy_policy_url))
        shadowOf(webView).pushEntryToHistory("https://example.com/terms.html")
        // With the terms page on top, back returns to the policy page and leaves the activity
        // open; a second back, with no history left, finishes it.
        pressBack(web)
        assertEquals(activity.getString(R.string.privacy_policy_url), webView.originalUrl)
        assertFalse(web.isFinishing)
        pressBack(web)
        assertTrue(web.isFinishing)
    }

    @Test
    fun longPressShowsDetailsAndBackReturns() {
        // Long-pressing Camera Plus opens the detail fragment over the list.
        list().getChildAt(1).performLongClick()
        idle()
        val details = activity.findViewById<RecyclerView>(R.id.detail_recycler_view)
        val rows = (0 until details.childCount).map { details.getChildAt(it) }
                .associateBy { it.text(R.id.detail_info_title) }
        val text = rows.mapValues { it.value.text(R.id.detail_info_content_text_view) }
        assertEquals("com.example.camera\n", text["Package Name"])
        assertEquals("Camera Plus\n", text["Label"])
        assertNotNull(rows["Icon"]!!.findViewById<ImageView>(R.id.icon_image_view).drawable)
        assertEquals("1.2\n", text["Version Name"])
        assertEquals("12\n", text["Version Code"])
        assertEquals("2026/03/14\n", text["First Installed Time"])
        // SampleApps sets the last update three days after install: 2026/03/14 plus 3 days.
        assertEquals("2026/03/17\n", text["Last Update Time"])
        assertEquals("android.permission.INTERNET\n\nandroid.permission.CAMERA\n\n", text["Requested Permissions"])
        // The sample PackageInfo has no activities, and no row is expected for a missing value.
        assertFalse(rows.containsKey("Activities"))
        assertEquals("Ad", (details.parent as View).findViewById<TextView>(R.id.adView).text)
        pressBack(activity)
        // Back pops the detail screen rather than closing the activity.
        assertNull(activity.findViewById(R.id.detail_recycler_view))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun longPressOnUninstalledAppToastsAndStaysOnList() {
        // The package is removed after the list was loaded, so the row is still shown but its info
        // can no longer be read.
        shadowOf(activity.packageManager).removePackage("com.example.camera")
        list().getChildAt(1).performLongClick()
        idle()
        assertEquals("Sorry, this app can't get info", ShadowToast.getTextOfLatestToast())
        // No detail fragment was pushed.
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertNull(activity.findViewById(R.id.detail_recycler_view))
    }

    @Test
    fun rateDialogAfterTenDaysAndThirtyLaunchesAndLaterWaitsFiveDays() {
        // These are the file and key names the rating library uses for its saved counters.
        val prefs = activity.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
        // Milliseconds in a day: 24 x 60 x 60 x 1000.
        val day = 86400000L
        // 29 stored launches plus this start reach thirty, but the install date is recent, so no
        // dialog appears yet.
        prefs.edit().putInt("android_rate_launch_times", 29).commit()
        start()
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        // The install date is now 11 days back, but 28 plus one launch is still short of thirty.
        prefs.edit().putInt("android_rate_launch_times", 28)
                .putLong("android_rate_install_date", System.currentTimeMillis() - 11 * day).commit()
        start()
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        // The thirtieth launch, with more than ten days passed, shows the prompt.
        start()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The neutral button defers the prompt, so the next start shows no new dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idle()
        start()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // Moving the remind time six days back, past the five-day wait, brings the prompt back.
        prefs.edit().putLong("android_rate_remind_interval", System.currentTimeMillis() - 6 * day).commit()
        start()
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }
}
