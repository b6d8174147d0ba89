/*
 * Sets up the three-tab main screen, a pager serving fixed fragment instances by position, so
 * titles and fragments must keep the same length and order.
 */
package net.dalrevio.activity

import android.os.Bundle
import androidx.fragment.app.FragmentPagerAdapter
import net.dalrevio.base.BaseActivity
import net.dalrevio.databinding.ActivityMainBinding
import net.dalrevio.fragment.FragmentBanner
import net.dalrevio.fragment.FragmentFavourite
import net.dalrevio.fragment.FragmentPicture

class ActivityMain : BaseActivity<ActivityMainBinding>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titles = listOf("Latest", "Categories", "Favourite")
        val fragments = listOf(FragmentPicture(), FragmentBanner(), FragmentFavourite())
        // With this behavior only the page being shown reaches resumed, so onResume runs for a tab
        // each time it comes into view.
        binding.viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = titles.size

            override fun getItem(position: Int) = fragments[position]

            override fun getPageTitle(position: Int) = titles[position]
        }
    }
}
