/*
 * Lists the device's non-system installed apps in a RecyclerView, lets the user reorder them from
 * a navigation drawer, filter them by name from the toolbar SearchView, share a store link, or
 * open a detail fragment. getAppList rebuilds installedAppList from PackageManager, and each sort
 * method reorders that same list in place before notifying recyclerViewAdapter. Searching builds a
 * filtered copy with its own adapter, which is swapped in and swapped back out when the SearchView
 * loses focus. The click listener reads whichever list backs the adapter currently attached, and
 * the sort field remembers the last order so a pull-to-refresh can reapply it.
 */
package com.obrilor.monkey.myappsearch.views

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.ShareCompat
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.obrilor.monkey.myappsearch.R
import com.obrilor.monkey.myappsearch.models.AppDataModel
import com.obrilor.monkey.myappsearch.views.adapters.RecyclerViewAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.jakewharton.threetenabp.AndroidThreeTen

import hotchemi.android.rate.AppRate

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : AppCompatActivity() {


    private val  TAG:String = MainActivity::class.java.simpleName

    /**
     * Master list shared with recyclerViewAdapter; it is cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing the current contents.
     */
    var installedAppList = mutableListOf<AppDataModel>()
    /**
     * Replaced by a new filtered list on every search keystroke, so it only matches the adapter
     * built in that same keystroke.
     */
    var incrementalSearchInstalledAppList = mutableListOf<AppDataModel>()
    var removeUninstallItemPackageName = ""
    /**
     * Created here only so the field is non-null before the first search; onQueryTextChange
     * replaces it.
     */
    var incrementalSearchAdapter = RecyclerViewAdapter(incrementalSearchInstalledAppList, this)
    /**
     * These string resource ids double as the current sort state and as the text shown in the
     * title and toolbar.
     */
    private val SIZE_BIG = R.string.size_big
    private val SIZE_SMALL = R.string.size_small
    private val INSTALL_NEW = R.string.install_new
    private val INSTALL_OLD = R.string.install_old
    private val NAME = R.string.name
    private val NAME_GYAKU = R.string.name_gyaku
    /**
     * Starts as INSTALL_NEW because getAppList leaves the list sorted newest-install first.
     */
    private var sort: Int = INSTALL_NEW
    private val INSTALL_DONE = -1

    /**
     * Shared by both adapters, so each handler works out which list a position refers to from the
     * adapter attached to recyclerView at the moment of the click.
     */
    private val onItemClickListener: RecyclerViewAdapter.OnItemClickListener = object : RecyclerViewAdapter.OnItemClickListener {
        @SuppressLint("PackageManagerGetSignatures")
        override fun onItemClick(view: View, position: Int) {
            var packageName: String
            var appTitle: String
            // During a search, the position indexes the filtered list. Using installedAppList
            // there would share the wrong app.
            if (recyclerView.adapter == recyclerViewAdapter) {
                packageName = installedAppList[position].appPackageName
                appTitle = installedAppList[position].appName
            } else {
                packageName = incrementalSearchInstalledAppList[position].appPackageName
                appTitle = incrementalSearchInstalledAppList[position].appName
            }
            shareApp(packageName, appTitle)
        }

        // Long press adds DetailFragment over the whole content view and puts it on the back
        // stack, so Back removes it.
        override fun onItemLongClick(view: View, position: Int) {
            val list = if (recyclerView.adapter == recyclerViewAdapter) installedAppList else incrementalSearchInstalledAppList
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, DetailFragment.createFragment(list[position].appPackageName))
                    .addToBackStack(null)
                    .commit()
        }
    }
    lateinit var drawerLayout: DrawerLayout
    lateinit var recyclerView: RecyclerView
    lateinit var recyclerViewAdapter: RecyclerViewAdapter

    /**
     * setupRecyclerView must run before getAppList, because getAppList notifies the lateinit
     * recyclerViewAdapter, which would otherwise be uninitialized.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupRecyclerView()
        initAdmob()
        initAndroidRate()

        setupSwipeRefreshLayout()
        getAppList()
        setupToolbar()
        setDrawer()
        setTitle(getString(sort))
        AndroidThreeTen.init(this.application)
        val toolbar:Toolbar = findViewById(R.id.toolbar_activity_main)
        toolbar.title = getString(sort)
    }

    private fun initAndroidRate() {
        AppRate.with(this)
                .setInstallDays(10)
                .setLaunchTimes(30)
                .setRemindInterval(5)
                .setShowLaterButton(true)
                .monitor()
        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this)
    }

    /**
     * OptionsMenuの項目決めはxmlの方で設定する（search_menu.xml）
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        // The search item comes from search_menu, so findItem expects that menu to define
        // R.id.search_view.
        val searchItem: MenuItem = menu!!.findItem(R.id.search_view)
        val searchView: SearchView = searchItem.actionView as SearchView
        // ヒントを設定
        searchView.queryHint = Html.fromHtml("<font color = #ffffff>" + searchView.resources.getString(R.string.search_view_hint) + "</font>")


        /**
         * SearchViewにフォーカスが無くなったら、SearchViewは閉じて、元のアダプターをRecyclerViewにsetする
         */
        searchView.setOnQueryTextFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // When focus leaves the SearchView, the full list comes back and the view
                // collapses to its icon.
                if (!hasFocus) {
                    recyclerView.swapAdapter(recyclerViewAdapter, false)
                    searchView.isIconified = true
                }
            }
        })

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Submitting only hides the keyboard. Filtering already happened on each keystroke,
            // and returning true marks the submit as handled.
            override fun onQueryTextSubmit(query: String): Boolean {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                //空白のみの文字列では検索せずにここで処理を終了する
                if (Regex("\\s+").matches(newText)) return true
                // The filter is case-insensitive and matches substrings, so "cam" matches
                // "Camera". An empty query is not caught by the whitespace check, and because
                // every name contains "", it restores the full list.
                incrementalSearchInstalledAppList = installedAppList.filter {
                    // 区別せずにマッチ
                    it.appName.contains(newText,true)
                }.toMutableList()
                // A new adapter is built on each keystroke and needs the click listener set again,
                // since it is a different instance.
                incrementalSearchAdapter = RecyclerViewAdapter(incrementalSearchInstalledAppList, this@MainActivity)
                recyclerView.swapAdapter(incrementalSearchAdapter, false)
                incrementalSearchAdapter.setOnItemclickListenr(onItemClickListener)
                return true
            }
        })
        // Refreshes the full-list adapter once the menu exists.
        recyclerViewAdapter.notifyDataSetChanged()
        return true
    }

    private fun setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerViewMainActivity)
        recyclerViewAdapter = RecyclerViewAdapter(installedAppList, this)
        recyclerViewAdapter.setOnItemclickListenr(onItemClickListener)
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = recyclerViewAdapter
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(dividerItemDecoration)
    }

    private fun initAdmob() {
        MobileAds.initialize(this, getString(R.string.admob_application_id))
        val adRequest = AdRequest.Builder().
                addTestDevice(getString(R.string.test_device_id)).
                build()
        findViewById<AdView>(R.id.adView).loadAd(adRequest)
    }

    private fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar_activity_main)
        toolbar.inflateMenu(R.menu.search_menu)
        setSupportActionBar(toolbar)
    }

    //Listを大きい順にソートして、それをAdapterに通知する
    private fun sort_size_big() {
        // Each sort reorders installedAppList in place, notifies the full-list adapter and records
        // its string id in sort, so onRefresh can repeat it.
        installedAppList.sortWith(compareByDescending {it.appSize})
        recyclerViewAdapter.notifyDataSetChanged()
        sort = SIZE_BIG

    }


    //Listを小さい順にソートして、それをAdapterに通知する
    private fun sort_size_small() {
        // appSize holds whole mebibytes, so apps of 5.2 MB and 5.9 MB both compare as 5.
        installedAppList.sortWith(compareBy {it.appSize})
        recyclerViewAdapter.notifyDataSetChanged()
        sort = SIZE_SMALL
    }

    //Listをインストール新しい順にソートして、それをAdapterに通知する
    private fun sort_install_new() {
        // firstInstalledDate is a zero-padded yyyy/MM/dd string, so text order matches date order.
        // For example, "2019/03/01" sorts above "2018/12/31" when descending.
        installedAppList.sortWith(compareByDescending { it.firstInstalledDate })
        recyclerViewAdapter.notifyDataSetChanged()
        sort =INSTALL_NEW

    }


    //Listをインストール古い順にソートして、それをAdapterに通知する
    private fun sort_install_old() {
        installedAppList.sortWith(compareBy { it.firstInstalledDate })
        recyclerViewAdapter.notifyDataSetChanged()
        sort = INSTALL_OLD

    }
    private fun sort_name_gyaku() {
        // appName compares as plain String, so this order is case-sensitive: every uppercase
        // initial sorts before any lowercase one.
        installedAppList.sortWith(compareByDescending { it.appName })
        recyclerViewAdapter.notifyDataSetChanged()
        sort = NAME_GYAKU
    }

    private fun sort_name() {
        installedAppList.sortWith(compareBy{it.appName})
        recyclerViewAdapter.notifyDataSetChanged()
        sort = NAME

    }

    private fun setDrawer() {
        drawerLayout = findViewById(R.id.mainActivityDrawerLayout)
        val drawerNav:NavigationView = findViewById(R.id.main_drawer_navigation)
        val toolbar:Toolbar = findViewById(R.id.toolbar_activity_main)
        // The toggle ties the drawer to the toolbar's navigation icon, and syncState makes that
        // icon match the drawer's current open or closed state.
        val toggle:ActionBarDrawerToggle = object : ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.app_name,R.string.app_name){

        }
        drawerLayout.setDrawerListener(toggle)
        toggle.syncState()
        drawerNav.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                drawerLayout.closeDrawers()
                // Each sort entry is followed by sorted() so that the title and toast reflect the
                // new order. Returning true marks the chosen item as selected.
                when(item.itemId){
                    R.id.size_big -> {
                        sort_size_big()
                        sorted()
                    }
                    R.id.size_small -> {
                        sort_size_small()
                        sorted()
                    }
                    R.id.install_new -> {
                        sort_install_new()
                        sorted()
                    }
                    R.id.install_old -> {
                        sort_install_old()
                        sorted()
                    }
                    R.id.name_gyaku -> {
                        sort_name_gyaku()
                        sorted()
                    }
                    R.id.name -> {
                        sort_name()
                        sorted()
                    }
                    R.id.share -> share()
                    R.id.find_more_apps -> openMyAppPlayStore()
                    R.id.privacy_policy -> {
                        // The privacy policy opens inside the app's own WebViewActivity rather
                        // than an outside browser.
                        val intent = WebViewActivity.createIntent(this@MainActivity,getString(R.string.privacy_policy_url))
                        startActivity(intent)
                    }
                }
                return true
            }

        })
    }

    //ソートしたことをユーザーにアピールする
    private fun sorted(){
        // Both the activity title and the toolbar title take the text of the current sort id, such
        // as the size_big string after sort_size_big.
        setTitle(getString(sort))
        val toolbar:Toolbar = findViewById(R.id.toolbar_activity_main)
        toolbar.title = getString(this.sort)
        Toast.makeText(this,R.string.sorted,Toast.LENGTH_SHORT).show()
    }

    /**
     * 引っ張ると更新される
     */
    private fun setupSwipeRefreshLayout() {
        val layout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // getAppList leaves the list in newest-install order, so the chain below reapplies
                // whatever order the user last picked.
                getAppList()
                if (sort == SIZE_BIG) {
                    sort_size_big()
                } else if (sort == SIZE_SMALL) {
                    sort_size_small()
                } else if (sort == INSTALL_NEW) {
                    sort_install_new()
                } else if (sort == INSTALL_OLD) {
                    sort_install_old()
                } else if (sort == NAME) {
                    sort_name()
                } else if (sort == NAME_GYAKU) {
                    sort_name_gyaku()
                }
                val layout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                // Clears the spinner that SwipeRefreshLayout shows while a refresh runs.
                layout.isRefreshing = false
            }
        })
    }


    /** インストールされているアプリ全てを取得し、それをRecyclerViewにセットする。
     *  対応したアダプターのonBindViewHolderにアクセスされ、リストが描画される
     */
    @SuppressLint("SimpleDateFormat")
    fun getAppList() {
        // Cleared in place, so the adapter, which holds this same list, is notified at the end
        // instead of being replaced.
        installedAppList.clear()
        val pm = packageManager
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        // インストール済のパッケージ情報を取得
        val packages: List<ApplicationInfo> = pm.getInstalledApplications(0)



        for(packageInfo: ApplicationInfo in packages) {
            // システムアプリでないものに限定
            val applicationInfo = pm.getApplicationInfo(packageInfo.packageName, 0)
            // A bitwise check on FLAG_SYSTEM keeps only apps whose flags lack the system bit.
            if (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                val appLabel = packageInfo.loadLabel(pm)
                val appSource = packageInfo.sourceDir
                val appFile: File = File(appSource)
                val packageStoreName:String = packageInfo.packageName?: ""
                // A zero-padded yyyy/MM/dd format makes date strings sort in date order, which
                // sortAppList relies on.
                val sdf:SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
                val packageInstallDate:Long = pm.getPackageInfo(packageStoreName, 0).firstInstallTime
                val drawable = packageInfo.loadIcon(pm)

                val appDataModel = AppDataModel()
                appDataModel.appName = appLabel.toString()
                // lastModifiedDate comes from the APK file's timestamp, while firstInstalledDate
                // comes from PackageInfo.firstInstallTime.
                appDataModel.lastModifiedDate = sdf.format(Date(appFile.lastModified()))
                appDataModel.firstInstalledDate = sdf.format(packageInstallDate)
                appDataModel.appIcon = drawable
                // Bytes are divided by 1024 × 1024 with whole-number division, so 5,500,000 bytes
                // gives 5.
                appDataModel.appSize = appFile.length() / 1048576
                appDataModel.appPackageName = packageStoreName

                sortAppList()
                installedAppList.add(appDataModel)
            }
        }
        // Sorting newest-install first matches the INSTALL_NEW starting value of sort.
        sortAppList()
        recyclerViewAdapter.notifyDataSetChanged()

    }

    private fun sortAppList() {
        installedAppList.sortWith(compareByDescending{it.firstInstalledDate})
    }


    /**
     * Tries to open the store address with any app that handles ACTION_VIEW. If none exists, it
     * falls back to loading the same address in WebViewActivity.
     */
    private fun openMyAppPlayStore() {
        try{
            startActivity(Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.dogfooder_store_url))))
        }catch (anfe: ActivityNotFoundException){
            startActivity(WebViewActivity.createIntent(this,getString(R.string.dogfooder_store_url)))
        }
    }

    /**
     * アプリを共有する
     */
    private fun share() {
        // This uses the activity's own packageName, so it shares a link to this app. shareApp
        // below takes the clicked app's package instead.
        val articleURL = getString(R.string.package_store_base_url) + packageName
        val articleTitle = getString(R.string.app_name)
        val builder = ShareCompat.IntentBuilder.from(this)
        builder.setChooserTitle(R.string.app_name)
        builder.setSubject(articleTitle)
        builder.setText(articleURL)
        builder.setType("text/plain")
        builder.startChooser()
    }
    
    /**
     * Builds a plain-text chooser whose subject is the app's title and whose body is the store
     * base URL plus the package name.
     */
    private fun shareApp(packageName: String,appTitle: String){
        val articleURL = getString(R.string.package_store_base_url) + packageName
        val builder =ShareCompat.IntentBuilder.from(this)
        builder.setChooserTitle(R.string.app_name)
        builder.setSubject(appTitle)
        builder.setText(articleURL)
        builder.setType("text/plain")
        builder.startChooser()
    }
}
