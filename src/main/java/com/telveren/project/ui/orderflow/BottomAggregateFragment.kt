/*
 * Shows a bottom sheet in the order flow where the user picks a delivery type for the chosen
 * services and then moves on to scheduling. handleData fills one shared list in this order: a
 * divider, the services that meet their minimum quantity, a second divider, then the inner service
 * items from the arguments. onActivityCreated attaches the adapter and waits for the first layout,
 * then tags the laid-out service rows as shared-element targets. A tap on an inner service item
 * marks it as the selection, stores its name and id in preferences, copies its price onto the
 * service rows and enables the confirm button. Confirm forwards the order data to
 * BottomCalendarFragment through the parent container.
 */
package com.telveren.project.ui.orderflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import androidx.transition.TransitionSet
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.AppConstants
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.OrderFlowModel
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.orders.InnerServiceResponse
import com.telveren.project.models.response.InnerServiceItem
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.ui.orderflow.adapter.OrderTypeAdapter
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UiUtils
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Duration in milliseconds of the move transition used for the shared-element enter animation.
 */
private const val ANIM_DURATION = 700L

/**
 * This bottom dialog shows the list of services available for a particular requirement.
 */
class BottomAggregateFragment : BaseChildFragment() {

    private val telverenPreference: TelverenPreference by inject()
    /**
     * Starts with targets matched by name in onCreate. applyEnterAnimation later adds the actual
     * row views.
     */
    private val selectedServiceItemEnterTransition = TransitionSet()

    /**
     * The adapter is built from this same instance, so it must only be changed in place (clear,
     * add, addAll). Assigning a new list would leave the adapter showing the old one.
     */
    private var selectedSubServiceList = ArrayList<BaseModel>()
    private var orderFlowData: OrderFlowModel? = null
    private var innerServiceResponse: InnerServiceResponse? = null
    private var innerServiceItem: InnerServiceItem? = null
    /**
     * Quantity of the first service that passes the filter. It stays null when no service
     * qualifies, and then taps on inner service items only refresh the list.
     */
    private var serviceQuantity: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedServiceItemEnterTransition.addTransition(
                TransitionInflater.from(requireContext())
                        .inflateTransition(android.R.transition.move)
                        .apply { setDuration(ANIM_DURATION) }
        )

        // Each name passed by the previous screen becomes a target, so the incoming shared views
        // can match before any row exists.
        arguments?.getStringArray("transitionName")?.forEach {
            selectedServiceItemEnterTransition.addTarget(it)
        }

        sharedElementEnterTransition = selectedServiceItemEnterTransition
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_bottom_order_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before the adapter is attached in onActivityCreated, so the list is already filled
        // when the RecyclerView first binds.
        handleData()

        requireView().findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener {
            handleBackPress()
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            handleConfirm()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).adapter = orderTypeAdapter

        // The listener fires on every layout pass. It removes itself only once at least one child
        // is laid out, so applyEnterAnimation runs a single time and only after rows exist to tag.
        val observer = requireView().findViewById<RecyclerView?>(R.id.recyclerViewSubServices)?.viewTreeObserver
        observer?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val observer2 = requireView().findViewById<RecyclerView?>(R.id.recyclerViewSubServices)?.viewTreeObserver
                if (requireView().findViewById<RecyclerView?>(R.id.recyclerViewSubServices)?.childCount ?: 0 > 0) {
                    observer2?.removeOnGlobalLayoutListener(this)
                    applyEnterAnimation()
                }
            }
        })
    }

    /**
     * Apply enter animation to the fragment.
     */
    private fun applyEnterAnimation() {
        // Assigns the passed names, in order, to the first laid-out rows whose entry is a
        // SubServicesItem, treating adapter position i as list entry i. For example, with the list
        // [divider, A, B, divider, …] and names ["x","y"], position 0 is skipped, A gets "x", B
        // gets "y" and the loop stops.
        val transitionNames = arguments?.getStringArray("transitionName")
        val transitionNamesCount = transitionNames?.size ?: 0
        requireView().findViewById<RecyclerView?>(R.id.recyclerViewSubServices)?.layoutManager?.let { layoutManager ->
            var index = 0

            for (i in 0 until selectedSubServiceList.size) {
                if (index >= transitionNamesCount) {
                    break
                }

                // findViewByPosition returns null for rows that are not laid out. Those rows get
                // no name, and the loop moves on without using up a name.
                val transitionView = layoutManager.findViewByPosition(i)
                if (transitionView != null && selectedSubServiceList[i] is SubServicesItem) {
                    transitionView.transitionName = transitionNames?.get(index)
                    selectedServiceItemEnterTransition.addTarget(transitionView)
                    index += 1
                }
            }
        }
    }

    /**
     * Passes the callback when order type is clicked.
     */
    private val orderTypeAdapter = OrderTypeAdapter(selectedSubServiceList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            // Only InnerServiceItem rows choose a delivery type; the service rows also report taps.
            if (dataModel is InnerServiceItem) handleOrderTypeClick(dataModel)
        }
    })

    /**
     * Handling user intention.
     */
    private fun handleOrderTypeClick(innerServiceModel: InnerServiceItem) {
        // The whole selection step is skipped when no service qualified. Only the refresh at the
        // end still runs.
        serviceQuantity?.let {
            // Sub-services 100 and 102 can't take a quantity above 16
            if (serviceQuantity!! > AppConstants.MAX_GRAB_QUANTITY && (innerServiceModel.subServiceId == ServiceConstants.GRAB_RECYCLED || innerServiceModel.subServiceId == ServiceConstants.GRAB_PRIMARY)) {
                UiUtils.showMoreInfoDialog(requireContext(), resources.getString(R.string.aggrete_vehcle_error), resources.getString(R.string.errors))
                // Nothing was changed on rejection. The refresh redraws the rows from their
                // existing selectionStatus.
                orderTypeAdapter.notifyDataSetChanged()
                return
            }
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setBackgroundResource(R.drawable.button_bg)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
            telverenPreference.writeString("ORDER_TYPE_NAME", innerServiceModel.serviceName.toString())
            telverenPreference.writeString("ORDER_TYPE", innerServiceModel.subServiceId.toString())

            // Ids are compared as strings. Before any selection the current item is null and
            // compares as "null". Tapping the row that is already selected does not change its
            // state.
            if (StringUtil.isEqual(innerServiceModel.subServiceId.toString(), innerServiceItem?.subServiceId.toString()).not()) {
                innerServiceItem?.selectionStatus = false
                innerServiceModel.selectionStatus = true
                innerServiceItem = innerServiceModel
                orderTypeAdapter.notifyDataSetChanged()
            }
            // Each service row takes the price of the chosen delivery type.
            selectedSubServiceList.forEach {
                if (it is SubServicesItem) {
                    it.price = innerServiceModel.price
                }
            }
        }
        orderTypeAdapter.notifyDataSetChanged()
    }

    /**
     * Opens schedule date and time bottom sheet.
     */
    private fun handleConfirm() {
        if (arguments != null) {
            val bundle = Bundle()

            // The order parcel is passed on unchanged. The chosen type travels only through the
            // preferences written on tap.
            bundle.putParcelable("order_data", requireArguments().getParcelable("order_data"))

            Timber.d("order type name" + telverenPreference.getString("ORDER_TYPE_NAME"))
            val fragment = BottomCalendarFragment()
            // The same name is set on the RecyclerView and passed in the bundle, so the calendar
            // screen can match this list as its shared element.
            bundle.putString("transitionName", "selectedServices")
            ViewCompat.setTransitionName(requireView().findViewById(R.id.recyclerViewSubServices), "selectedServices")
            fragment.arguments = bundle
            (parentFragment as? OrderFlowContainerFragment)?.addScreen(fragment, true, BottomCalendarFragment::class.java.simpleName, true,
                    sharedView = requireView().findViewById<View>(R.id.recyclerViewSubServices))
        }
    }

    /**
     * Method to display data on the UI.
     */
    private fun handleData() {
        // Clearing first keeps rows from being added twice when the view is created again.
        selectedSubServiceList.clear()

        orderFlowData = arguments?.getParcelable("order_data")
        requireView().findViewById<RelativeLayout>(R.id.rlBottom).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.textViewPlace).text = "${orderFlowData?.locationItem?.line1} ${orderFlowData?.locationItem?.county}"

        // Keeps services whose quantity is at least their minimum. Every service must have a
        // non-null minimumQuantity, or this throws.
        val filteredServices = orderFlowData?.serviceItem?.services?.filter { it.quantity >= it.minimumQuantity!! }

        selectedSubServiceList.add(RecyclerViewDividerModel("", ""))

        filteredServices?.apply {
            if(!this.isNullOrEmpty()){
                // Only the first qualifying service's quantity is kept for the quantity check on
                // tap.
                this@BottomAggregateFragment.serviceQuantity = this[0].quantity
                selectedSubServiceList.addAll(this)
            }
        }

        selectedSubServiceList.add(RecyclerViewDividerModel("", ""))

        // Clears the appended-name field on every service row before display.
        selectedSubServiceList.forEach {
            if(it is SubServicesItem){
                it.serviceNameUpend = ""
            }

        }

        if (arguments != null) {
            innerServiceResponse = arguments?.getParcelable("INNER SERVICE")
            // When arguments exist, they must hold an "INNER SERVICE" parcel with a non-null list,
            // or this throws. These items follow the second divider.
            selectedSubServiceList.addAll(innerServiceResponse?.innerService!!)
        }
        orderTypeAdapter.notifyDataSetChanged()
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    /**
     * Fragment animation length in milliseconds, used alongside the fade type above.
     */
    override fun getAnimDuration(): Long {
        return 300
    }
}
