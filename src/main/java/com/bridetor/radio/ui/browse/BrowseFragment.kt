/*
 * Shows the countries, genres and languages screens as ViewPager pages, with a SegmentTabLayout
 * mirroring the pager in both directions. Tapping a tab moves the pager, and every page change
 * updates the tab strip. Page selections are reported to the host RadioActivity, except a
 * programmatic reset to the first page and the first selection after a state restore. The host
 * must be a RadioActivity, because onAttach casts the context to one.
 */
package com.bridetor.radio.ui.browse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.ui.tabs.TabPagerAdapter
import com.bridetor.radio.R
import com.bridetor.radio.activity.RadioActivity
import com.bridetor.radio.ui.countries.CountriesFragment
import com.bridetor.radio.ui.genres.GenresFragment
import com.bridetor.radio.ui.languages.LanguagesFragment
import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener

class BrowseFragment : Fragment() {
    /**
     * Set in onAttach; the cast throws if the host is any other activity.
     */
    private lateinit var radioActivity: RadioActivity

    /**
     * Raised by resetToFirstTab so that the next onPageSelected clears it instead of reporting to
     * the activity.
     */
    private var suppressTabSync = false
    /**
     * True when the view is rebuilt from saved state, so that the pager's first selection is not
     * forwarded as a user choice.
     */
    private var restoring = true

    fun resetToFirstTab() {
        suppressTabSync = true
        // requireView throws if this is called before the view exists or after it is destroyed.
        requireView().findViewById<ViewPager>(R.id.browseTabViewPager).currentItem = 0
    }

    fun isFirstTabSelected(): Boolean {
        return requireView().findViewById<ViewPager>(R.id.browseTabViewPager).currentItem == 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        radioActivity = context as RadioActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.adm_radio_browse_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        restoring = savedInstanceState != null
        val context = context
        val adapter = if (context == null) null else TabPagerAdapter(context, tabs, childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.browseTabViewPager).adapter = adapter
        // Titles are built in the same order as the tabs array, so a tab's index always matches
        // its page index.
        requireView().findViewById<SegmentTabLayout>(R.id.browseTabs).setTabData(tabs.map { getString(it.first) }.toTypedArray())

        requireView().findViewById<ViewPager>(R.id.browseTabViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                requireView().findViewById<SegmentTabLayout>(R.id.browseTabs).currentTab = position
                // A reset to the first tab and the first selection after a restore are not reported to the activity.
                if (!suppressTabSync) {
                    if (!restoring) {
                        // Reports the tab's title resource id; for example, selecting position 1
                        // sends R.string.adm_radio_genre.
                        radioActivity.selectTab(tabs[position].first)
                    } else {
                        restoring = false
                    }
                } else {
                    suppressTabSync = false
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        requireView().findViewById<SegmentTabLayout>(R.id.browseTabs).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Moving the pager fires onPageSelected, which then handles the tab strip and the
                // report to the activity.
                requireView().findViewById<ViewPager>(R.id.browseTabViewPager).currentItem = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Array order fixes each page's position, and each lambda builds a new fragment when the
         * adapter asks for that page.
         */
        private val tabs: Array<Pair<Int, () -> Fragment>> = arrayOf(
            R.string.adm_radio_countries to { CountriesFragment.createInstance() },
            R.string.adm_radio_genre to { GenresFragment.newInstance() },
            R.string.adm_radio_language to { LanguagesFragment.newInstance() }
        )

        fun newInstance(): BrowseFragment {
            val fragment = BrowseFragment()
            return fragment
        }
    }
}
