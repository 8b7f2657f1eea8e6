/*
 * Shows every readable field of one installed package as a scrolling list of title and text rows,
 * with a banner ad beneath. The package name travels in the arguments bundle built by
 * createFragment. onCreate reads it, queries PackageManager and fills itemList and icon through
 * createText, so the data exists before onCreateView hands both to DetailRecyclerViewAdapter.
 * createText turns each value into display text: null values are dropped, the two timestamps
 * become dates, arrays become one entry per element, and everything else uses toString. If the
 * package lookup throws, a toast is shown and the back stack is popped instead.
 */
package com.obrilor.monkey.myappsearch.views

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.obrilor.monkey.myappsearch.R
import com.obrilor.monkey.myappsearch.models.ShowItemEntityModel
import com.obrilor.monkey.myappsearch.views.adapters.DetailRecyclerViewAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import java.text.SimpleDateFormat

class DetailFragment : Fragment() {

    companion object {
        /**
         * Builds the fragment with the package name stored under the "packageName" key that
         * onCreate reads back.
         */
        fun createFragment(packageName: String): Fragment {
            val fragment = DetailFragment()
            val bundle = Bundle()
            bundle.putString("packageName", packageName)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was created without arguments, so it must be built through
        // createFragment.
        packageName = arguments!!.getString("packageName")

        // getPackageInfo throws when the package is not installed; rows added before a failure
        // stay in itemList.
        try {
            showInfo(packageName)
        } catch (e: java.lang.Exception) {
            Log.e("can't get PM", e.toString())
            Toast.makeText(context, "Sorry, this app can't get info", Toast.LENGTH_SHORT).show()
            fragmentManager!!.popBackStack()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // views must be assigned before setupRecyclerView and initAdmob run, because both look up
        // child views in it.
        views = inflater!!.inflate(R.layout.fragment_detail, container, false)
        setupRecyclerView()
        initAdmob(views)
        return views
    }

    private fun initAdmob(views: View) {
        val adRequest = AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build()
        val adView: AdView = views.findViewById(R.id.adView)
        adView.loadAd(adRequest)
    }

    private fun setupRecyclerView() {
        val recyclerView: RecyclerView = views.findViewById(R.id.detail_recycler_view)
        // itemList and icon were already filled in onCreate, so the adapter receives the complete
        // list.
        val detailAdapter = DetailRecyclerViewAdapter(itemList, icon)
        val mLayoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = detailAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    /**
     * The parameter is not read; show_each_info queries the packageName field, which onCreate sets
     * to the same value.
     */
    fun showInfo(packageName: String) {
        // every flag bit up to 0xFFFF
        val flags: Int = 65535
        show_each_info(flags)
    }

    private var icon :Drawable? = null
    private val itemList = ArrayList<ShowItemEntityModel>()
    private fun show_each_info(flags: Int) {

        val pm = context!!.packageManager
        // Passing all flag bits asks for the component arrays, such as activities, providers,
        // receivers and permissions, to be filled in.
        val info = pm.getPackageInfo(packageName,flags)
        val applicationInfo = info.applicationInfo // ApplicationInfo クラス

        createText(info.packageName,"Package Name")  // name
        createText(applicationInfo.loadLabel(context!!.packageManager),"Label")  // Label
        createText(applicationInfo.loadIcon(context!!.packageManager),"Icon")  // Icon
        createText(applicationInfo.loadLogo(context!!.packageManager),"Logo")  // Logo

        createText(applicationInfo.backupAgentName,"backupAgent") // backupAgent
        createText(applicationInfo.name,"name") // Java name
        createText(applicationInfo.className,"Class Name") // Class
        createText(applicationInfo.dataDir,"Data Dir") // Data
        createText(applicationInfo.manageSpaceActivityName,"manageSpace") // Manage Space
        createText(applicationInfo.nativeLibraryDir,"Native Library") // Native Library
        createText(applicationInfo.sharedLibraryFiles,"Shared Library") // Shared Library
        createText(applicationInfo.permission,"Permission") // Permission
        createText( applicationInfo.processName,"Process Name") // ProcessName
        createText( applicationInfo.publicSourceDir,"Pub Source") // Pub Source
        createText(applicationInfo.sourceDir,"Source Dir") // Source Dir
        createText(applicationInfo.taskAffinity,"Task Affinity") // Task Affi

        createText(info.sharedUserId,"sharedUser")
        createText(info.versionName,"Version Name")
        createText(info.versionCode,"Version Code")
        // firstInstallTime and lastUpdateTime are epoch milliseconds; createText recognises them
        // by their titles and formats them as dates.
        createText(info.firstInstallTime,"First Installed Time") // インストールされた時間 UNIX Time
        createText(info.lastUpdateTime,"Last Update Time")   // 最後に更新された時刻
        createText(info.activities,"Activities")

        createText(info.configPreferences,"Config Preferences")    // 設定の好み
        createText(info.gids,"Gids")
        createText(info.instrumentation,"Instrumentation")
        createText(info.providers,"Providers")
        createText(info.receivers,"Recivers")
        createText(info.permissions,"Permissions")
        createText(info.requestedPermissions,"Requested Permissions")
        createText(info.reqFeatures,"Req Features")
        Log.d("hoge",info.requestedPermissionsFlags.toString())
    }

    private lateinit var views: View
    private lateinit var packageName: String
    /**
     * Each non-null value appends exactly one row, so the order of calls sets the row order.
     * Matching is on the title string, so renaming a title changes how its value is rendered.
     */
    fun createText(obj:Any?, title: String) {
        obj?.let {
            if (title == "Icon") {
                // The icon is also listed as a text row below, through the toString branch.
                icon = if (it is Drawable) it else null
            }
            if (title == "First Installed Time" || title == "Last Update Time") {
                // SimpleDateFormat.format accepts a Long and treats it as milliseconds, giving a
                // yyyy/MM/dd string in the device's default time zone.
                val sdf = SimpleDateFormat("yyyy/MM/dd")
                val date = sdf.format(it)
                itemList.add(ShowItemEntityModel(title, date.toString() + "\n"))

            } else {
                if (it.javaClass.isArray) {
                    var content = ""
                    (it as? IntArray)?.let {
                        for (a in it) {
                            content = content + a.toString() + "\n\n"
                        }
                    }?:(it as Array<*>).let {
                        for (a in it) {
                            content = content + a + "\n\n"
                        }
                    }
                    itemList.add(ShowItemEntityModel(title, content))
                } else {
                    itemList.add(ShowItemEntityModel(title, it.toString() + "\n"))
                Log.d("hoge" + title, it.toString())
                }
            }
        }
    }

}
