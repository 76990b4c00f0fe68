/*
 * Supplies the intro pager with prebuilt page fragments from a SparseArray, returning the stored
 * instance for each position and stamping its index.
 */
package com.telveren.project.ui.orderintro

import android.util.SparseArray

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class OrderIntroAdapter(
    fragment: Fragment,
    private val fragmentList: SparseArray<FragmentOrderInroBase>
) : FragmentStateAdapter(
    fragment
) {
    override fun getItemCount(): Int = fragmentList.size()
    override fun createFragment(position: Int): Fragment = fragmentList[position].apply {
        screenPosition = position
    }
}
