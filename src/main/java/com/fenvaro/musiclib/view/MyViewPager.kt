/*
 * Adapts a LibraryPagerAdapter to the older ViewPager by forwarding the page count, fragment
 * creation and titles, whose entries are string resource ids.
 */
package com.fenvaro.musiclib.view

import android.content.Context
import android.util.AttributeSet
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import adapter.LibraryPagerAdapter

/** The library screen's pager: shows the library's pages, the ones the main screen's ViewPager2 shows. */
class MyViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    fun setAdapter(pages: LibraryPagerAdapter) {
        // This behaviour lets only the page on screen reach the resumed state; the other pages
        // stop at started.
        adapter = object : FragmentPagerAdapter(pages.fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = pages.itemCount
            override fun getItem(position: Int): Fragment = pages.createFragment(position)
            override fun getPageTitle(position: Int): CharSequence = context.getString(pages.titles[position])
        }
    }
}
