/*
 * Each tab pairs a title string resource with a fragment builder. FragmentPagerAdapter calls
 * getItem, and so the builder, only when it has no fragment stored for that position, and it
 * resumes only the current page.
 */
package app.ui.tabs

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(private val context: Context, private val tabContent: Array<Pair<Int, () -> Fragment>>, fm: androidx.fragment.app.FragmentManager): FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = tabContent.size
    override fun getPageTitle(position: Int) = context.resources.getString(tabContent[position].first)
    override fun getItem(position: Int): Fragment {
        return tabContent[position].second.invoke()
    }
}
