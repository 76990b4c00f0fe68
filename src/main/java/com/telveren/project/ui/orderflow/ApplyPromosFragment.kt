/*
 * Shows a promo-code screen with a text field, an apply button and two promo list pages shown as
 * tabs in a ViewPager2. Tapping apply sends the typed code and the stored USER_ID to the
 * activity-shared JobFlowViewModel and observes the result. When the result is accepted, it is
 * passed to the selection listener and the screen closes; otherwise a message is shown. The
 * listener reaches the Telveren page only if it is set before onActivityCreated builds the pages.
 * The busy indicator shown on apply is hidden only by the success and error handlers.
 */
package com.telveren.project.ui.orderflow

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.orders.ActivateCouponRequest
import com.telveren.project.models.response.ActivateCouponResponse
import com.telveren.project.ui.home.MerchantPromosFragment
import com.telveren.project.ui.home.TelverenPromosFragment
import com.telveren.project.ui.home.adapter.HomePagerAdapter
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.StringUtil
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

/**
 * Tab titles; the strategy in initBookingScreen uses them for positions 0 and 1.
 */
const val MERCHANT = "MERCHANT"
const val TELVEREN = "TELVEREN"


class ApplyPromosFragment : BaseChildFragment() {

    /**
     * sharedViewModel scopes this to the host activity, so other fragments in the same activity
     * see the same JobFlowViewModel.
     */
    private val jobFlowViewModel by sharedViewModel<JobFlowViewModel>()
    private var homePagerAdapter: HomePagerAdapter? = null
    private var selectionListner: SelectionListner<BaseModel>? = null
    private val telverenPreference: TelverenPreference by inject()
    /**
     * Pages keyed by pager position and handed to HomePagerAdapter.
     */
    private val promoFragmentList = SparseArray<BaseFragment>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_promos_offers, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initBookingScreen calls requireView, so it can only run once the view from onCreateView
        // exists.
        initBookingScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.textViewApply).setOnClickListener {
            hideKeyboard(requireView().findViewById<AppCompatEditText>(R.id.editTextApplyPromo))
            val promoCode = requireView().findViewById<AppCompatEditText>(R.id.editTextApplyPromo).text.toString()
            // A blank code never reaches the view model and shows the invalid_promo message
            // instead.
            if (!StringUtil.isEmpty(promoCode)) {
                val activateCouponRequest = ActivateCouponRequest(promoCode,
                        telverenPreference.getString("USER_ID"))
                showBusyProgress()
                jobFlowViewModel.activateCoupon(activateCouponRequest)
                        .observe(viewLifecycleOwner, activateCouponExistObserver)
            } else {
                val message = resources.getString(R.string.invalid_promo)
                showMessage(message)
            }
        }
        // The back arrow is made visible here and routed through handleBackPress.
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
    }

    private fun initBookingScreen() {
        val bundle = Bundle()
        // Both pages receive this same Bundle instance.
        bundle.putString("promos bundle", "1")
        val fragmentTelveren = TelverenPromosFragment()
        fragmentTelveren.arguments = bundle
        // Only the Telveren page gets the listener, and only if setSelectionListener was called
        // earlier.
        selectionListner?.let { fragmentTelveren.setSelectionListner(it) }

        val fragmentMerchant = MerchantPromosFragment()
        fragmentMerchant.arguments = bundle


        // Keys 0 and 1 must match the tab positions below: 0 is TELVEREN and 1 is MERCHANT.
        promoFragmentList.put(0, fragmentTelveren)

        promoFragmentList.put(1, fragmentMerchant)

        homePagerAdapter = HomePagerAdapter(this, promoFragmentList)

        requireView().findViewById<ViewPager2>(R.id.viewPagerPromos).adapter = homePagerAdapter
        TabLayoutMediator(requireView().findViewById(R.id.promosTabs), requireView().findViewById(R.id.viewPagerPromos),
                TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                    when (position) {
                        0 -> {
                            tab.text = TELVEREN
                        }
                        1 -> {
                            tab.text = MERCHANT
                        }

                    }
                }).attach()


    }

    /**
     * Also read later by handleActivateCouponResponse, so a listener set after the pages are built
     * still receives coupon results.
     */
    fun setSelectionListener(selectionListener: SelectionListner<BaseModel>) {
        selectionListner = selectionListener
    }

    /**
     * Being a getter, each access builds a new Observer, one for each apply tap.
     */
    private val activateCouponExistObserver: Observer<Resource<ActivateCouponResponse>>
        get() = Observer { resource ->
            when (resource.status) {
                RequestStatus.SUCCESS -> {
                    handleActivateCouponResponse(resource.data!!)
                }
                RequestStatus.ERROR -> {
                    handleActivateCouponError(resource.message!!)
                }
                // Loading only logs; the busy indicator started on apply stays up until SUCCESS or
                // ERROR.
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        }

    private fun handleActivateCouponResponse(data: ActivateCouponResponse) {
        hideBusyProgress()
        // Any code whose text is not "1" counts as accepted: the result goes to the listener and
        // the screen closes. A code of "1" leaves the screen open and shows the description.
        if (!StringUtil.isEqual(data.code.toString(), "1")) {
            selectionListner?.onSelect(data.result!!, "tag")
            activity?.onBackPressed()
        } else {
            showMessage(data.description!!)
        }

    }

    private fun handleActivateCouponError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    /**
     * The fragment transition fades in and out and lasts the 300 ms returned by getAnimDuration.
     */
    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300L
    }
}
