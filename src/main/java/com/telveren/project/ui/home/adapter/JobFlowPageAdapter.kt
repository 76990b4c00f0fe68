/*
 * Shows one PageOrderJobScreen per item of pagerOrderListItem in a ViewPager and keeps its own
 * position-keyed cache of created screens. getItem builds a screen once and refreshes it on later
 * calls, and instantiateItem and notifyDataSetChanged push the current item into cached screens.
 * getItemPosition makes every data change rebuild the pages.
 */
package com.telveren.project.ui.home.adapter

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.models.response.OrderListItem
import com.telveren.project.ui.home.PageOrderJobScreen

open class JobFlowPageAdapter(
    fragmentManager: FragmentManager,
    private val pagerOrderListItem: List<BaseModel>,
    private var onClick: OnClick<BaseModel>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Screens created so far, keyed by page position; entries are removed only in
     * notifyDataSetChanged.
     */
    private val fragmentScreen = hashMapOf<Int, Fragment>()

    override fun getItem(position: Int): Fragment {

        val value = fragmentScreen[position]
        val unknownData = pagerOrderListItem[position]
        return when {
            // First request for this position: the screen gets onClick and its arguments, with
            // "data" set only for an OrderListItem, before it is returned.
            value == null -> {
                val pageOrderJobScreen = PageOrderJobScreen()
                pageOrderJobScreen.onClick = onClick
                fragmentScreen[position] = pageOrderJobScreen
                val bundle = Bundle()
                if (unknownData is OrderListItem) {
                    bundle.putParcelable("data",
                        (pagerOrderListItem[position] as OrderListItem)
                    )
                }
                bundle.putInt("position",position)
                pageOrderJobScreen.arguments = bundle
                pageOrderJobScreen
            }
            unknownData is OrderListItem -> {
                (value as PageOrderJobScreen).refreshData(unknownData,position)
                value
            }
            else -> {
                value
            }
        }
    }

    override fun getCount(): Int {
        return pagerOrderListItem.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {

        return if (obj is PageOrderJobScreen) {
            view == obj.view
        } else {
            super.isViewFromObject(view, obj)
        }
    }

    /**
     * Refreshing before the base call means a cached screen holds the current item even when the
     * base adapter reuses its existing fragment instead of calling getItem.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val value = fragmentScreen[position]
        if (value is PageOrderJobScreen) {
            value.refreshData(pagerOrderListItem[position] as OrderListItem,position)
        }
        return super.instantiateItem(container, position)
    }

    /**
     * Screens cached at positions the list no longer holds are dropped; every other cached screen
     * is refreshed after the base update, so its item must be an OrderListItem.
     */
    override fun notifyDataSetChanged() {
        // For example, if the list shrinks from 5 items to 3, keys 3 and 4 are dropped.
        fragmentScreen.keys.retainAll { it < pagerOrderListItem.size }
        super.notifyDataSetChanged()
        for (entryData in fragmentScreen){
            if (entryData.value is PageOrderJobScreen) {
                (entryData.value as PageOrderJobScreen).refreshData(pagerOrderListItem[entryData.key] as OrderListItem,entryData.key)
            }
        }
    }

    /**
     * POSITION_NONE tells the pager that each page is gone, so a data change destroys and
     * re-creates all current pages.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
    override fun getPageWidth(position: Int): Float {
        // Each page fills 97% of the pager width.
        return 0.97f
    }
}
