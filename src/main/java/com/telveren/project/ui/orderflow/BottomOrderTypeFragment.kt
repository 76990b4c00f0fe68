/*
 * Shows an order-flow bottom screen that lists the chosen sub-services between two dividers,
 * followed by the selectable order types, with shared elements animated in. handleData fills the
 * shared list from the "order_data" argument and the string arrays, and the adapter renders that
 * list. After the RecyclerView first lays out rows, applyEnterAnimation gives the incoming
 * transition names to the sub-service rows. Picking an order type either shows a dialog or stores
 * the choice and asks the parent container to push BottomCalendarFragment, with the list view as
 * the shared element.
 */
package com.telveren.project.ui.orderflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionInflater
import androidx.transition.TransitionSet

import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.OrderFlowModel
import com.telveren.project.models.OrderTypeModel
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.ui.orderflow.adapter.OrderTypeAdapter
import com.telveren.project.utils.UiUtils

import kotlinx.android.synthetic.main.fragment_bottom_order_type.*

import org.koin.android.ext.android.inject

import timber.log.Timber

class BottomOrderTypeFragment : BaseChildFragment() {


    private val telverenPreference by inject<TelverenPreference>()

    /**
     * Built in onCreate and set as sharedElementEnterTransition; applyEnterAnimation later adds
     * row views to it as targets.
     */
    private val selectedServiceItemEnterTransition = TransitionSet()

    /**
     * The adapter keeps this same instance, so handleData changes it in place and then notifies;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private var selectedSubServiceList = ArrayList<BaseModel>()


    private val selectedServicesAdapter =
        OrderTypeAdapter(
            selectedSubServiceList,
            object : OnClick<BaseModel> {
                // Only OrderTypeModel rows react; divider and sub-service rows ignore clicks.
                override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                    val item = dataModel
                    when (item) {
                        is OrderTypeModel -> {
                            handleOrderTypeClick(item)
                        }
                    }
                }
            })


    override fun getAnimTypes() = AnimTypes.FADED_IN_FADE_OUT

    override fun getAnimDuration() = 300L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The move transition uses ANIM_DURATION (700 ms), not the 300 ms returned by
        // getAnimDuration.
        TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move)
            .apply {
                duration = ANIM_DURATION
            }.also {
                selectedServiceItemEnterTransition.addTransition(it)
            }

        // These names come from the previous screen, and views carrying them become shared-element
        // targets.
        arguments?.getStringArray("transitionName")?.forEach {
            // Target the shared elements by their transition names
            selectedServiceItemEnterTransition.addTarget(it)
        }

        sharedElementEnterTransition = selectedServiceItemEnterTransition


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_bottom_order_type, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleData()


        imageViewClose.setOnClickListener {
            handleBackPress()
        }

        rlBottom.visibility = View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val linearLayoutManager = LinearLayoutManager(context)
        recyclerViewSubServices.layoutManager = linearLayoutManager
        recyclerViewSubServices.adapter = selectedServicesAdapter

        // Rows exist only after the adapter's first layout pass, so the listener waits for at
        // least one child and then removes itself, which makes it run once.
        recyclerViewSubServices?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if ((recyclerViewSubServices?.childCount ?: 0) > 0) {
                    recyclerViewSubServices?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    applyEnterAnimation()
                }
            }
        })
    }

    /**
     * Walks list positions in order and gives the next incoming name to each laid-out
     * SubServicesItem row. Example: for [divider, A, B, divider, …] and names ["x","y"], the
     * divider is skipped, A gets "x" and B gets "y". The index then equals the name count, so the
     * loop breaks. A row with no view yet is skipped without using up a name.
     */
    private fun applyEnterAnimation() {
        val transitionArray = arguments?.getStringArray("transitionName")

        val transitionListSize = transitionArray?.size ?: 0


        recyclerViewSubServices?.layoutManager?.let { layoutManager ->

            var transitionIndex = 0

            for (i in 0 until selectedSubServiceList.size) {
                if (i < selectedSubServiceList.size && transitionIndex < transitionListSize) {
                    layoutManager.findViewByPosition(i)?.let { view ->
                        if (selectedSubServiceList[i] is SubServicesItem) {
                            view.transitionName = transitionArray?.get(transitionIndex++)
                            selectedServiceItemEnterTransition.addTarget(view)
                        }
                    }
                } else {
                    break
                }
            }
        }
    }

    private fun handleOrderTypeClick(orderTypeModel: OrderTypeModel) {


        Timber.d("ordertye=${orderTypeModel.orderTypeId}")
        // handleData numbers order types from index + 1, so id 3 is the third entry of
        // order_types; it only shows a dialog and the flow does not move on.
        if (orderTypeModel.orderTypeId != null && orderTypeModel.orderTypeId == 3) {
            val title = getString(R.string.telveren_order)
            val message = resources.getString(R.string.skip_more)
            UiUtils.showSuccessDialog(context!!, title, message)
        } else {
            // The choice is saved before the container check below, so it stays stored even when
            // no next screen is pushed.
            telverenPreference.writeString("ORDER_TYPE", orderTypeModel.orderTypeId.toString())
            telverenPreference.writeString("ORDER_TYPE_NAME", orderTypeModel.orderType.toString())
            arguments?.let {


                val bundle = Bundle()

                // Passes the same order data on unchanged to the calendar step.
                bundle.putParcelable(
                    "order_data",
                    it.getParcelable("order_data")
                )

                val bottomCalendarFragment = BottomCalendarFragment()
                // The same name is put in the bundle and on the list view, so the next screen can
                // match its shared element to this view.
                bundle.putString("transitionName", "selectedServices")


                val sharedText = recyclerViewSubServices as View
                ViewCompat.setTransitionName(sharedText, "selectedServices")


                bottomCalendarFragment.arguments = bundle

                // Hand the next screen to the container, sharing the list view
                parentFragment?.let {
                    // Navigation happens only when the parent is OrderFlowContainerFragment;
                    // otherwise the click only writes preferences.
                    if (it is OrderFlowContainerFragment) {
                        it.addScreen(
                            bottomCalendarFragment,
                            true,
                            "BottomCalendarFragment",
                            true,
                            sharedText
                        )
                    }
                }

            }

        }
    }


    /**
     * Rebuilds the list as a divider, the qualifying services, a divider, then one row per order
     * type. Example: 2 qualifying services and 3 order types give 1 + 2 + 1 + 3 = 7 items.
     */
    private fun handleData() {
        selectedSubServiceList.clear()

        val orderFlowModel =
            arguments?.getParcelable<OrderFlowModel>("order_data")

        textViewPlace.text = orderFlowModel?.locationItem?.line1 + " " + orderFlowModel?.locationItem?.county
        val subServicesItems = orderFlowModel?.serviceItem?.services?.filter {
            // Keeps services whose quantity reaches their minimum; a null minimumQuantity throws
            // here.
            it.quantity >= it.minimumQuantity!!
        }

        selectedSubServiceList.add(RecyclerViewDividerModel("", ""))

        if (!subServicesItems.isNullOrEmpty())
            selectedSubServiceList.addAll(subServicesItems)

        selectedSubServiceList.add(RecyclerViewDividerModel("", ""))

        selectedSubServiceList.forEach {
            if (it is SubServicesItem) {
                // Clears serviceNameUpend on every sub-service item in the list.
                it.serviceNameUpend = ""
            }
        }


        val orderTypeTitlesArray = resources.getStringArray(R.array.order_types)
        val orderTypeSubTitlesArray = resources.getStringArray(R.array.order_descriptions)
        // The subtitle array is read at the same index, so it must be at least as long as the
        // title array.
        repeat(orderTypeTitlesArray.size) {
            OrderTypeModel(orderTypeTitlesArray[it], orderTypeSubTitlesArray[it], it + 1).let {
                selectedSubServiceList.add(it)
            }
        }


        selectedServicesAdapter.notifyDataSetChanged()
    }


}

/**
 * Duration of the shared-element move transition built in onCreate.
 */
private const val ANIM_DURATION = 700L
