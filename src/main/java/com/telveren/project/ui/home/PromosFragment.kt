/*
 * Builds a two-page promo pager and labels its tabs. When the activity is created, both child
 * fragments get the same argument bundle and are stored in a SparseArray keyed by page position.
 * That array goes to HomePagerAdapter, and TabLayoutMediator then links the tab strip to the
 * pager. onViewCreated runs earlier in the fragment lifecycle and only hides the apply-promo
 * section.
 */
package com.telveren.project.ui.home

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayoutMediator
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.ui.home.adapter.HomePagerAdapter

import kotlinx.android.synthetic.main.fragment_promos_offers.*

const val MERCHANT = "MERCHANT"
/**
 * These are the captions the tab mediator assigns to positions 0 and 1.
 */
const val TELVEREN = "TELVEREN"

/**
 * Two-tab pager: Telveren promos at position 0, merchant promos at position 1.
 */
class PromosFragment : BaseChildFragment() {


    /**
     * Keys are pager positions, so they must match the 0 and 1 cases in the tab-configuration
     * lambda.
     */
    private val promoFragmentList = SparseArray<BaseFragment>()
    private var homePagerAdapter: HomePagerAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_promos_offers, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initBookingScreen()
    }

    private fun initBookingScreen() {
        // Both child fragments receive this same Bundle object, so any later change to it is seen
        // by both.
        val bundle = Bundle()
        bundle.putString("promos bundle", "2")
        val telverenPromosFragment = TelverenPromosFragment()
        telverenPromosFragment.arguments = bundle
        val merchantPromosFragment = MerchantPromosFragment()
        merchantPromosFragment.arguments = bundle
        promoFragmentList.put(0, telverenPromosFragment)
        promoFragmentList.put(1, merchantPromosFragment)
        homePagerAdapter = HomePagerAdapter(this, promoFragmentList)
        viewPagerPromos.adapter = homePagerAdapter

        // The adapter is set before attach(), because TabLayoutMediator needs it to count tabs; a
        // position other than 0 or 1 would keep an empty caption.
        TabLayoutMediator(promosTabs, viewPagerPromos) { tab, position ->
            when (position) {
                0 -> tab.text = TELVEREN
                1 -> tab.text = MERCHANT
            }

        }.attach()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the clApplyPromo section inside this fragment's layout.
        clApplyPromo.visibility = View.GONE

    }
}
