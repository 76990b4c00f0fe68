/*
 * Hands a ViewPager2 the fragments kept in homeFragments, whose lifecycle follows the host
 * fragment passed in.
 */
package com.telveren.project.ui.home.adapter

import android.util.SparseArray

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.telveren.project.base.BaseFragment

class HomePagerAdapter(
    fragmentManager: Fragment,
    private val homeFragments: SparseArray<BaseFragment>
) :
    FragmentStateAdapter(fragmentManager) {

    override fun getItemCount(): Int {
        return homeFragments.size()
    }

    override fun createFragment(position: Int): Fragment {
        // Positions act as SparseArray keys, so the keys must be 0 through size()-1.
        return homeFragments[position]
    }

}
