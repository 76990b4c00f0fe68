package com.telveren.project.ui.home

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.ui.home.adapter.ActiveOrderPagerAdapter
import com.telveren.project.ui.sidemenu.NotificationFragment
import com.telveren.project.utils.UiUtils

import timber.log.Timber

/**
 * Percent of screen height the tile may take before adjustPageComponents compacts the header.
 */
const val MAX_PAGE_RATIO = 56.0
/**
 * Tile height in dp, converted to pixels before the ratio check.
 */
const val PAGE_TILE_SIZE = 370

class ActiveOrderFragment : BaseChildFragment() {

    private val activeOrderFragmentList: SparseArray<BaseFragment> = SparseArray()
    private var activeOrderPagerAdapter: ActiveOrderPagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Handle the profile and notification button clicks in the home screen
        requireView().findViewById<AppCompatImageView>(R.id.imageViewProfile).setOnClickListener {
            handleProfileClick()
        }
        requireView().findViewById<AppCompatImageView>(R.id.imageViewNotification)
            .setOnClickListener {
                handleNotificationClick()
            }

        val displayMetrics = requireContext().resources.displayMetrics

        // Tile height as a percent of screen height: if 370 dp becomes 740 px on a 1280 px screen,
        // the ratio is 57.8, above 56, so the page is compacted.
        val screenRatio: Double =
            (UiUtils.convertDpToPixel(requireContext(), PAGE_TILE_SIZE).toDouble()) / displayMetrics.heightPixels * 100.0

        if (screenRatio > MAX_PAGE_RATIO)
        // The page tile takes too large a share of the screen height so adjust the page accordingly
            adjustPageComponents()


    }

    /**
     * Adjust the components of the page based on the screen ratio
     * Make sure that the screen size change does not affect the page
     */
    private fun adjustPageComponents() {
        // Adjust the profile and notification button padding accordingly
        val paddingVertical = UiUtils.convertDpToPixel(requireContext(), 15)
        val paddingHorizontal = UiUtils.convertDpToPixel(requireContext(), 30)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewNotification)
            .setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewProfile)
            .setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

        // Edits the existing layout params in place and relies on the parent being a
        // ConstraintLayout; another parent type would throw ClassCastException.
        val radioGroupLayoutParam = requireView().findViewById<RadioGroup>(R.id.radioGroupOrder)
            .layoutParams as ConstraintLayout.LayoutParams
        radioGroupLayoutParam.topMargin = UiUtils.convertDpToPixel(requireContext(), 20)

        val textHeaderParam =
            requireView().findViewById<AppCompatTextView>(R.id.textViewHeader).layoutParams as ConstraintLayout.LayoutParams
        textHeaderParam.topMargin = UiUtils.convertDpToPixel(requireContext(), 0)

    }

    private fun handleProfileClick() {
        val fragment = SideMenuFragment()
        // The side menu opens only when hosted by TelverenHomeActivity; otherwise the click does
        // nothing.
        if (activity is TelverenHomeActivity)
            (activity as TelverenHomeActivity).addFragment(fragment, "SideMenuFragment", true)
    }

    /**
     * Swiping is disabled so pages change only through the radio group, keeping onUnLoaded and
     * onDidLoad calls in step with the visible page.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Disable the swipe between pages
        requireView().findViewById<ViewPager2>(R.id.viewPagerActiveOrders).isUserInputEnabled =
            false;

        // Load introduction adapter to view pager
        initOrderIntroAdapter()
        // Registered after the adapter is filled, since selection reads pages from
        // activeOrderFragmentList; the second argument is a view id, not a position.
        requireView().findViewById<RadioGroup>(R.id.radioGroupOrder)
            .setOnCheckedChangeListener { data, index ->
                // Handle Tab radio group selection
                handleTabSelection(index)
                Timber.d("data" + data)
            }


    }

    /**
     * Initialise the introduction adapter for the page view
     */
    private fun initOrderIntroAdapter() {
        val allOrdersFragment = AllOrdersFragment()
        val inProgressOrdersFragment = InProgressOrdersFragment()
        val deliveredOrdersFragment = DeliveredOrdersFragment()
        // Keys are pager positions appended in ascending order; handlePageSelection expects all
        // three to be present.
        activeOrderFragmentList.append(0, inProgressOrdersFragment)
        activeOrderFragmentList.append(1, deliveredOrdersFragment)
        activeOrderFragmentList.append(2, allOrdersFragment)

        activeOrderPagerAdapter = ActiveOrderPagerAdapter(this, activeOrderFragmentList);

        // Populate the view pager of the home screen
        requireView().findViewById<ViewPager2>(R.id.viewPagerActiveOrders).adapter =
            activeOrderPagerAdapter
    }

    private fun handleTabSelection(checkId: Int) {
        Timber.d("SelectedItem:Pos:" + checkId)

        // An id matching no tab, such as -1 when the group is cleared, changes nothing.
        when (checkId) {
            R.id.radioTabButtonProgress -> {
                handlePageSelection(0)
            }
            R.id.radioTabButtonDelivered -> {
                handlePageSelection(1)
            }
            R.id.radioTabButtonAll -> {
                handlePageSelection(2)
            }
        }
    }

    /**
     * Moves the pager first, then unloads the old page before loading the new one.
     */
    private fun handlePageSelection(index: Int) {
        // Get previous index to unload the data not relevant
        val previousIndex = requireView().findViewById<ViewPager2>(R.id.viewPagerActiveOrders).currentItem
        // Selecting the current page does nothing, so a page is never unloaded and reloaded.
        if (previousIndex != index) {
            // Move the view pager to the selected page
            requireView().findViewById<ViewPager2>(R.id.viewPagerActiveOrders)
                .setCurrentItem(index, true)

            // Unload the previous fragment
            activeOrderFragmentList.get(previousIndex).onUnLoaded()

            // Load the current fragment
            activeOrderFragmentList.get(index).onDidLoad()
        }
    }

    /**
     * Like the profile button, this does nothing unless hosted by TelverenHomeActivity.
     */
    private fun handleNotificationClick() {
        val fragment = NotificationFragment()
        if (activity is TelverenHomeActivity)
            (activity as TelverenHomeActivity).addFragment(fragment, "SideMenuFragment", true)
    }


}
