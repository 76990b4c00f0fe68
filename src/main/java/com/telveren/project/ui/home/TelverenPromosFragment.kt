/*
 * Shows a list of promo coupons and lets the user apply one. onViewCreated reads a bundle
 * argument, starts the promo fetch and observes it; a success replaces the contents of promoList,
 * which the adapter was built over, and an error empties it and shows a no-promo message. Tapping
 * a row's apply action sends a coupon activation request through the activity-shared
 * JobFlowViewModel. An accepted coupon is handed to the registered selection listener, and the
 * fragment then closes itself with a back press.
 */
package com.telveren.project.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.orders.ActivateCouponRequest
import com.telveren.project.models.response.ActivateCouponResponse
import com.telveren.project.models.response.PromoItem
import com.telveren.project.models.response.PromosResponse
import com.telveren.project.ui.home.adapter.TelverenPromosAdapter
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_telveren_promos.*
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class TelverenPromosFragment : BaseChildFragment() {
    private val dashBoardViewModel: DashBoardViewModel by viewModel()
    /**
     * Shared with the hosting activity, so other fragments in that activity see the same instance.
     */
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    private val telverenPreference: TelverenPreference by inject()
    /**
     * Copied onto every promo item when a fetch succeeds, and stays null if the argument is
     * absent.
     */
    private var classType: String? = null
    /**
     * The adapter holds this same list, so it only sees changes after notifyDataSetChanged.
     */
    private val promoList = ArrayList<BaseModel>()
    private var selectionListener: SelectionListner<BaseModel>? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_telveren_promos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        classType = arguments?.getString("promos bundle")
        if (classType != null) {
            Timber.d("values$classType")
        }
        // Observed with the view lifecycle owner, so updates stop once this fragment's view is
        // destroyed.
        dashBoardViewModel.fetchPromos(0)
            .observe(viewLifecycleOwner, getPromosExistObserver())
    }

    /**
     * Runs at construction, so the PaginationModel placeholder is the only entry until the first
     * response clears the list.
     */
    init {
        promoList.add(
            PaginationModel("", "")
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recyclerViewPromos.layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // The adapter already exists by this point because it is created as a property when the
        // fragment is constructed.
        recyclerViewPromos.adapter = orderAdapter
    }

    private fun getPromosExistObserver(): Observer<Resource<PromosResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    // A SUCCESS resource is expected to carry data, and an ERROR one a message.
                    handlePromosResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        }
    }

    private fun handlePromosResponse(it: PromosResponse) {
        promoList.clear()

        // Each item is tagged before it is added, so the adapter can read classType from every
        // row.
        it.promoList?.forEach { promoItem ->
            promoItem.classType = classType
        }
        promoList.addAll(it.promoList!!)
        orderAdapter.notifyDataSetChanged()
        textViewNoPromo.visibility = View.GONE
    }

    private fun handleError(message: String) {
        promoList.clear()
        orderAdapter.notifyDataSetChanged()
        textViewNoPromo.text = resources.getText(R.string.no_promo)
        textViewNoPromo.visibility = View.VISIBLE
        recyclerViewPromos.visibility = View.GONE
    }

    /**
     * Created during construction and bound to promoList; clicks whose tag is not "Apply promo" do
     * nothing.
     */
    private val orderAdapter = TelverenPromosAdapter(promoList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            // The cast makes couponCode available and assumes every clicked row is a PromoItem.
            dataModel as PromoItem
            if (StringUtil.isEqual("Apply promo", tag)) {
                val myRequest = ActivateCouponRequest(
                    dataModel.couponCode,
                    telverenPreference.getString("USER_ID")
                )
                // The busy indicator is hidden again in both the success and the error handler.
                showBusyProgress()
                // Each tap adds a new observer on the returned LiveData, tied to the view
                // lifecycle.
                jobFlowViewModel.activateCoupon(myRequest)
                    .observe(viewLifecycleOwner, getActivateCouponExistObserver(dataModel, tag))
            }
        }
    })

    private fun getActivateCouponExistObserver(
        dataModel: BaseModel,
        tag: String
    ): Observer<Resource<ActivateCouponResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleActivateCouponResponse(it.data!!, dataModel, tag)
                }
                RequestStatus.ERROR -> {
                    handleActivateCouponError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        }
    }

    private fun handleActivateCouponResponse(
        it: ActivateCouponResponse,
        dataModel: BaseModel,
        tag: String
    ) {
        hideBusyProgress()
        // A code of "1" means the coupon was rejected and carries a description to show
        if (!StringUtil.isEqual(it.code.toString(), "1")) {
            // If no listener has been set, the coupon is dropped, but the fragment still closes.
            selectionListener?.onSelect(dataModel, tag)
            activity?.onBackPressed()
        } else {
            showMessage(it.description!!)
        }
    }

    /**
     * Hides the busy indicator and shows the request's error message.
     */
    private fun handleActivateCouponError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    /**
     * Should be called before a coupon is applied, because only a listener set beforehand is
     * notified of the accepted coupon.
     */
    fun setSelectionListner(selectionListener: SelectionListner<BaseModel>) {
        this.selectionListener = selectionListener
    }
}
