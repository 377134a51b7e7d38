/*
 * Hosts the main radio screen. On creation it resolves the station API hostname in the background,
 * and only when at least one host name comes back does it hand them to RadioApi and build the
 * browse, favorites and recent tabs; an empty result shows a connection toast instead. Tab
 * selections go through trackMenuClick, which shows an interstitial ad, after a rating dialog when
 * rate settings exist. Back presses first return the pager to its first page, then the browse
 * fragment to its first inner tab, and only then leave the screen. The suppressTabSelect flag
 * links the back handler and the tab listener, so the programmatic return to page zero is not
 * tracked.
 */
package com.bridetor.radio.activity

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import lib.core.ads.AdLoader
import app.common.PermissionUtils
import app.lib.radio.RadioApplication
import app.radio.event.RadioFavorEvent
import app.radio.api.RadioApi
import app.ui.tabs.TabPagerAdapter
import app.rating.callback.RateCompletedListener
import app.lib.rating.dialog.RateDialog
import com.bridetor.radio.R
import com.bridetor.radio.ui.browse.BrowseFragment
import com.bridetor.radio.ui.favorite.FavoriteStationsFragment
import com.bridetor.radio.ui.recent.RecentStationsFragment
import com.google.android.material.tabs.TabLayout
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.UnknownHostException

class RadioActivity : PlayerHousingBaseActivity() {

    /**
     * Keeps the lookup started in onCreate referenced; the task itself holds the activity only
     * weakly.
     */
    private var dnsListTask: DnsLookupTask? = null
    /**
     * Built in loadAds; stays null if the application instance or its ad factory is missing, and
     * then every show call is skipped.
     */
    private var adManager: AdLoader? = null

    // Set when the pager is moved back to the first page, so that selection is not tracked
    private var suppressTabSelect = false

    override fun onBackPressed() {
        val viewPager = findViewById<ViewPager>(R.id.mainViewPager)

        // A back press from any other page only returns to the browse page and raises the flag
        // that the tab listener will clear.
        if (viewPager.currentItem != 0) {
            suppressTabSelect = true
            viewPager.currentItem = 0
            return
        }

        // The adapter is null until the DNS lookup succeeds, and then back goes straight to the
        // default handling.
        val adapter = viewPager.adapter
        if (adapter != null) {
            // Position 0 is the browse entry of tabs, so this cast holds only while BrowseFragment
            // stays first in that array.
            val currentFragment = adapter.instantiateItem(
                viewPager,
                viewPager.currentItem
            ) as BrowseFragment
            if (!currentFragment.isFirstTabSelected()) {
                currentFragment.resetToFirstTab()
                return
            }
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.adm_radio_activity_radio)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.let { actionBar ->
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setDisplayShowTitleEnabled(false)
        }
        // Tabs are built later, from the lookup's callback, so the pager stays empty until hosts
        // resolve.
        startDnsLookup()
        loadAds()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    fun loadAds() {
        adManager = RadioApplication.instance
            ?.adFactory
            ?.createAdManagerBuilder(this)
            ?.build()
        RadioApplication.instance
            ?.bannerLoader
            ?.loadTop(this, findViewById<LinearLayout>(R.id.topBanner1))
        RadioApplication.instance
            ?.bannerLoader
            ?.loadBottom(
                this,
                findViewById<LinearLayout>(R.id.bottomBanner)
            )
    }

    fun selectFirstTab() {
        findViewById<ViewPager>(R.id.mainViewPager).currentItem = 0
    }

    /**
     * Runs only after host names are known: RadioApi receives its hosts before any tab fragment is
     * created.
     */
    fun setupTabs(hosts: List<String>) {
        RadioApi.setHosts(hosts)

        val adapter = TabPagerAdapter(
            this,
            tabs,
            supportFragmentManager
        )

        val viewPager = findViewById<ViewPager>(R.id.mainViewPager)
        viewPager.adapter = adapter

        val tabLayout = findViewById<TabLayout>(R.id.mainTabs)
        tabLayout.setupWithViewPager(viewPager)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // no-op
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // A selection caused by onBackPressed consumes the flag once and is not
                    // tracked; every later selection is tracked.
                    if (!suppressTabSelect) {
                        // Passes the string resource id from the tabs entry at the selected pager
                        // position.
                        selectTab(tabs[tab.position].first)
                    } else {
                        suppressTabSelect = false
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // no-op
            }
        })
    }

    fun showConnectionError() {
        // Picks the message by cause: no network at all, or a network that could not reach the
        // station hosts.
        if (!PermissionUtils.isConnected(this)) {
            Toast.makeText(
                this,
                R.string.adm_radio_connection_required,
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(
                this,
                R.string.adm_radio_host_connection_error,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun selectTab(id: Int) {
        // Turns the resource id into its entry name, so the tracked string is the resource key
        // rather than localized text.
        val resName = resources.getResourceEntryName(id)
        trackMenuClick(resName)
    }

    fun trackMenuClick(logStr: String) {
        // With rate settings present, the ad waits until the rating dialog reports completion,
        // whatever its outcome; otherwise it is shown at once.
        if (RadioApplication.instance
                ?.rateSettings != null
        ) {
            RateDialog(this,
                object : RateCompletedListener {
                    override fun onRateCompleted(
                        rated: Boolean,
                        later: Boolean,
                        line: Int
                    ) {
                        adManager?.show(
                            RadioApplication
                                .instance
                                ?.adListener
                        )
                    }
                }).show("menu_click", 8)
        } else {
            adManager?.show(
                RadioApplication
                    .instance
                    ?.adListener
            )
        }
    }

    // DNS lookup

    fun startDnsLookup() {
        dnsListTask = DnsLookupTask(this)
        dnsListTask!!.execute()
    }

    /**
     * Holds the activity weakly so a lookup that outlives the screen does not keep it alive; a
     * cleared reference makes onPostExecute do nothing.
     */
    class DnsLookupTask(radioActivity: RadioActivity) :
        AsyncTask<Void, Void, List<String>>() {
        private val activityRef: WeakReference<RadioActivity>

        protected override fun doInBackground(vararg voids: Void): List<String> {
            return try {
                // Resolves every address behind the name and reverse-resolves each to a host name;
                // an unknown host yields an empty list instead of an exception.
                InetAddress
                    .getAllByName(
                        "all.api.radio-browser.info"
                    )
                    .map(InetAddress::getCanonicalHostName)
            } catch (ignore: UnknownHostException) {
                emptyList()
            }
        }

        protected override fun onPostExecute(hostList: List<String>?) {
            if (hostList == null) return
            // A non-empty result builds the tabs; an empty list, which also covers a failed
            // resolution, shows the error toast.
            if (!hostList.isEmpty()) {
                val radioActivity = activityRef.get()
                radioActivity?.setupTabs(hostList)
            } else {
                val radioActivity = activityRef.get()
                radioActivity?.showConnectionError()
            }
        }

        init {
            activityRef = WeakReference<RadioActivity>(radioActivity)
        }
    }

    override fun onFavoriteChanged(event: RadioFavorEvent) {
        // no-op
    }

    companion object {

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(
                Intent(context, RadioActivity::class.java)
            )
        }

        /**
         * Order sets pager positions, and index 0 must stay the browse fragment for onBackPressed;
         * each pair holds a string resource id, used for tracking in selectTab, and the factory
         * for its fragment.
         */
        private val tabs: Array<Pair<Int, () -> Fragment>> = arrayOf(
            R.string.adm_radio_tab_text_browse to
                    { BrowseFragment.newInstance() },
            R.string.adm_radio_tab_text_favorites to
                    { FavoriteStationsFragment.createInstance() },
            R.string.adm_radio_tab_text_recent to
                    { RecentStationsFragment.create() }
        )
    }
}
