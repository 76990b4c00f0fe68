/*
 * Shows the sub-services of the chosen service as a list in the order flow, lets the user set
 * quantities and, for concrete, pick one optional pump add-on, then opens the next step chosen by
 * the service id. The order model comes in through the "order_data" argument; handleData fills the
 * list, and adapter click tags drive handleSubServices, which toggles Confirm and each row's
 * enableDisable flag. handleConfirm sends aggregates through an inner-service request on the
 * shared view model and then changeScreen, sends skip and plant hire straight to changeScreen, and
 * builds a BottomCalendarFragment bundle for the rest. Rows with a positive quantity that are on
 * screen become shared elements named "selectedView:<position>". isAnimRequired is true from
 * construction until the first onActivityCreated, so the list is rebuilt and animated only on the
 * first view creation.
 */
package com.telveren.project.ui.orderflow

import android.animation.LayoutTransition
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionInflater
import androidx.transition.TransitionSet

import com.google.android.material.radiobutton.MaterialRadioButton
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.HaulageModel
import com.telveren.project.models.OrderFlowModel
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.orders.InnerServiceRequest
import com.telveren.project.models.orders.InnerServiceResponse
import com.telveren.project.models.response.SelectedInnerServiceItem
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.adapter.JobFlowAdapter
import com.telveren.project.utils.CommonUtil
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UiUtils

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel

import timber.log.Timber

// Constants for animations and sub-service height
private const val ANIM_DURATION = 700L
/**
 * Row height in dp; handleSubServicesList multiplies it by the service count to estimate the list
 * height before capping it.
 */
internal const val SUBSERVICE_HEIGHT = 80

class BottomSubServicesListFragment : BaseChildFragment() {

    /***
     * [isAnimRequired]  is a flag variable to
     * decided animation while adding list
     * */
    private var isAnimRequired = false

    /***
     * [parentId] is a parent service id
     * */
    private var parentId: Int? = null

    /***
     * [calculatedHeight] is a calculated
     * height for [RecyclerView]
     * */
    private var calculatedHeight: Int = 0

    /***
     * [innerServiceBundle] is a data from [InnerServiceResponse] response
     * */
    private var innerServiceBundle: InnerServiceResponse? = null

    /**
     * Set from the "order_data" argument in handleData; the pump handlers, handleConfirm and
     * changeScreen all read it, and it stays null when that argument is missing.
     */
    private var orderFlowData: OrderFlowModel? = null

    /**
     * Obtained through Koin's sharedViewModel, so the instance is scoped to the host activity and
     * shared with other fragments that ask for it.
     */
    private val dashBoardViewModel by sharedViewModel<DashBoardViewModel>()

    val telverenPreference: TelverenPreference by inject()

    /***
     * [minimumQuantity] is a minimum quantity required
     * for sub service
     * */
    private var minimumQuantity = 1

    /**
     * extraService, extraServiceId and extraServicePrice describe the chosen pump add-on;
     * handleConfirm only bundles them when extraServiceId is non-empty, and onDidLoad clears all
     * three.
     */
    private var extraService = ""

    private var extraServiceId = ""

    private var extraServicePrice = ""

    /**
     * Backs subServicedAdapter; it starts with one PaginationModel placeholder and, once rebuilt,
     * holds an optional HaulageModel followed by the SubServicesItem rows.
     */
    private val subServiceList = ArrayList<BaseModel>()

    /***
     * [subServicedAdapter] adapter for sub services
     * */
    private val subServicedAdapter =
        JobFlowAdapter(subServiceList, object : OnClick<BaseModel> {
            // The tag is "add_service" or "remove_service"; the cast means a click reported for a
            // row of any other model type throws ClassCastException.
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                    handleSubServices(tag, dataModel as SubServicesItem)
            }
        })

    /**
     * Gives the adapter a placeholder row before the data arrives and marks the first view
     * creation as the one that rebuilds and animates the list.
     */
    init {
        subServiceList.add(
            PaginationModel("", "")
        )
        isAnimRequired = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postponeEnterTransition()
        // A 700 ms move transition is used as the shared-element enter transition.
        val transition =
            TransitionSet()
        transition.addTransition(
            TransitionInflater.from(requireContext())
                .inflateTransition(
                    android.R.transition.move
                )
                .apply {
                    duration = ANIM_DURATION
                })
        val bundle = arguments
        // Targets are added only when the previous screen passed a transition name; the place
        // label is targeted by id as well as by that name.
        if (!TextUtils.isEmpty(bundle?.getString("transitionName"))) {
            bundle?.getString("transitionName")?.let { transition.addTarget(it) }
            // The view does not exist yet in onCreate, so target the place label by its id
            transition.addTarget(R.id.textViewPlace)
        }
        sharedElementEnterTransition = transition
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_bottom_sub_services, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val transitionName = arguments?.getString("transitionName")
        // Giving the label the incoming name lets the shared element from the previous screen land
        // on it.
        requireView().findViewById<AppCompatTextView>(R.id.textViewPlace).transitionName = transitionName
        // CHANGING makes the root animate size changes, such as the pump rows becoming visible or
        // the list height being capped; the safe call skips this when the layout has no
        // LayoutTransition.
        requireView().findViewById<ConstraintLayout>(R.id.bottomServiceRootLayout).layoutTransition?.enableTransitionType(
            LayoutTransition.CHANGING
        )
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            handleConfirm()
        }

        handleData()
        // When the view is created again after returning to this screen, the height capped earlier
        // is reapplied at once instead of waiting for the posted measurement.
        if (calculatedHeight > 0)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).layoutParams.height =
                calculatedHeight

        /*
        * Run only for first time
        * */
        if (isAnimRequired) {
            val myAnim =
                AnimationUtils.loadAnimation(context, R.anim.anim_scale_up_component)
            requireView().findViewById<AppCompatTextView>(R.id.textViewSelectMaterial).startAnimation(myAnim)
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).alpha = 0F
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).animate()
                .setDuration(ANIM_DURATION).alpha(1F).start()
        }

        // Tapping the line pump toggles it. Selecting it copies the first inner service as the
        // add-on, so services[0].innerServices must hold at least one entry; unchecking only
        // clears the id, which alone stops the add-on from being bundled. The boom pump is
        // unchecked in both cases.
        requireView().findViewById<LinearLayout>(R.id.lyLinePump).setOnClickListener {
            if (requireView().findViewById<MaterialRadioButton>(R.id.radioLinePump).isChecked) {
                requireView().findViewById<MaterialRadioButton>(R.id.radioLinePump).isChecked = false
                extraServiceId = ""
            } else {
                requireView().findViewById<MaterialRadioButton>(R.id.radioLinePump).isChecked = true
                extraService =
                    orderFlowData?.serviceItem?.services!![0].innerServices!![0].serviceName!!
                extraServiceId = orderFlowData?.serviceItem?.services!![0].innerServices!![0].subServiceId.toString()
                extraServicePrice = orderFlowData?.serviceItem?.services!![0].innerServices!![0].price.toString()
            }
            requireView().findViewById<MaterialRadioButton>(R.id.radioBoomPump).isChecked = false
        }
        // Same toggle for the boom pump, which uses the second inner service, so innerServices
        // needs at least two entries; selecting it also unchecks the line pump.
        requireView().findViewById<LinearLayout>(R.id.lyBoomPump).setOnClickListener {
            if (requireView().findViewById<MaterialRadioButton>(R.id.radioBoomPump).isChecked) {
                requireView().findViewById<MaterialRadioButton>(R.id.radioBoomPump).isChecked = false
                extraServiceId = ""
            } else {
                requireView().findViewById<MaterialRadioButton>(R.id.radioBoomPump).isChecked = true
                extraService = requireView().findViewById<AppCompatTextView>(R.id.textViewBoomPump).text.toString()
                extraService =
                    orderFlowData?.serviceItem?.services!![0].innerServices!![1].serviceName!!
                extraServiceId = orderFlowData?.serviceItem?.services!![0].innerServices!![1].subServiceId.toString()
                extraServicePrice = orderFlowData?.serviceItem?.services!![0].innerServices!![1].price.toString()
                requireView().findViewById<MaterialRadioButton>(R.id.radioLinePump).isChecked = false
            }
        }
    }

    /**
     * isAnimRequired is cleared here, after onViewCreated and handleData have already run with it
     * true, so later view creations skip the rebuild and the entry animation.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).adapter =
            subServicedAdapter
        isAnimRequired = false
    }

    private fun handleData() {
        val data = arguments?.getParcelable<OrderFlowModel?>("order_data")
        orderFlowData = data
        // Without order data the list keeps its placeholder row and the labels keep their layout
        // text.
        if (data == null) return
        parentId = data.serviceItem?.id
        // The parent service id only chooses the heading text; ids not listed keep the layout's
        // default. Concrete also shows both pump rows, named from the first two inner services.
        when (parentId) {
            ServiceConstants.PORTALOO -> {
                requireView().findViewById<AppCompatTextView>(R.id.textViewSelectMaterial).text =
                    resources.getString(R.string.select_weeks_2)
            }
            ServiceConstants.AGGREGATES -> {
                requireView().findViewById<AppCompatTextView>(R.id.textViewSelectMaterial).text =
                    resources.getString(R.string.select_quantity)
            }
            ServiceConstants.PLANT_HIRE -> {
                requireView().findViewById<AppCompatTextView>(R.id.textViewSelectMaterial).text =
                    resources.getString(R.string.select_weeks)
            }
            ServiceConstants.BINS, ServiceConstants.WELFARE_UNIT, ServiceConstants.ACCESS_EQUIPMENTS -> {
                requireView().findViewById<AppCompatTextView>(R.id.textViewSelectMaterial).text =
                    resources.getString(R.string.select_weeks_NO)
            }
            ServiceConstants.CONCRETE -> {
                requireView().findViewById<AppCompatTextView>(R.id.textViewSelectMaterial).text =
                    resources.getString(R.string.select_qauntity_cubic_meter)
                requireView().findViewById<AppCompatTextView>(R.id.textViewLinePump).text =
                    orderFlowData?.serviceItem?.services!![0].innerServices!![0].serviceName
                requireView().findViewById<AppCompatTextView>(R.id.textViewBoomPump).text =
                    orderFlowData?.serviceItem?.services!![0].innerServices!![1].serviceName
                requireView().findViewById<LinearLayout>(R.id.lyBoomPump).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lyLinePump).visibility = View.VISIBLE
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewPlace).text =
            "${data.locationItem?.line1} ${data.locationItem?.county}"

        // Rebuilds the list only on the first pass, then schedules the height check either way.
        handleSubServicesList(orderFlowData!!)
        /*
        * check if we have already added this items into list
        * */
        if (isAnimRequired) {
            data.serviceItem?.services?.forEach {
                it.parentId = parentId
            }
        } else {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg)
        }
    }

    /*
   * Handle confirm tap and perform
   * operation
   * */
    private fun handleConfirm() {
        // Resets order-type choices for the next steps. A have_insurance of 2 matches neither 0
        // nor 1 in BottomPlantHireFragment's when, so that screen leaves both insurance radios as
        // the layout sets them.
        telverenPreference.writeString("ORDER_TYPE", "0")
        telverenPreference.writeString("ORDER_TYPE_NAME", "")
        telverenPreference.writeInt("have_insurance", 2)
        Bundle().putParcelable("order_data", orderFlowData)
        // Ids are compared as strings. Only services whose quantity reaches their non-null
        // minimumQuantity count; if none do, the progress is hidden and an error is shown.
        if (StringUtil.isEqual(orderFlowData?.serviceItem?.id.toString(), "${ServiceConstants.AGGREGATES}")) {
            showBusyProgress()
            val subServices = orderFlowData?.serviceItem
                ?.services?.filter { it.quantity >= it.minimumQuantity!! }
            if (subServices.isNullOrEmpty()) {
                hideBusyProgress()
                showError(resources.getString(R.string.unable_fetch_service))
                return
            }
            // Only the first qualifying sub-service is used: its quantity becomes the material
            // count and its price is zeroed before the request of 0, its serviceId, that count and
            // the postcode is sent.
            val noOfMaterial = subServices[0].quantity
            subServices[0].apply {
                price = 0.00
            }
            // Observing with viewLifecycleOwner stops results from being delivered once this view
            // is destroyed.
            dashBoardViewModel.fetchInnerServices(
                InnerServiceRequest(
                    0,
                    subServices[0].serviceId,
                    noOfMaterial, orderFlowData?.locationItem?.postcode
                )
            ).observe(viewLifecycleOwner, getInnerServiceExistObserver())
        } else {
            // Skip continues to BottomOrderTypeFragment and plant hire to BottomPlantHireFragment,
            // both through changeScreen.
            if (StringUtil.isEqual(orderFlowData?.serviceItem?.id.toString(), "${ServiceConstants.SKIP}")) {
                Timber.d("skip")
                val destinationFragment = BottomOrderTypeFragment()
                changeScreen(destinationFragment)
            } else if (StringUtil.isEqual(orderFlowData?.serviceItem?.id.toString(), "${ServiceConstants.PLANT_HIRE}")) {
                changeScreen(BottomPlantHireFragment())
            } else {
                arguments?.let {
                    val extraBundle = Bundle()
                    // The add-on travels under "INNER SERVICE" only when a pump id is set.
                    if (!StringUtil.isEmpty(extraServiceId)) {
                        extraBundle.putParcelable(
                            "INNER SERVICE", SelectedInnerServiceItem(
                                extraServiceId,
                                extraService, extraServicePrice
                            )
                        )
                    }
                    extraBundle.putParcelable("order_data", orderFlowData)
                    val destinationFragment = BottomCalendarFragment()
                    extraBundle.putString("transitionName", "selectedServices")
                    ViewCompat.setTransitionName(
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices),
                        "selectedServices"
                    )
                    val sharedViewsMap =
                        HashMap<String, View>()
                    val layoutManager =
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).layoutManager as LinearLayoutManager
                    // Only rows that are laid out can be shared, because findViewByPosition
                    // returns null for rows that are off screen. For example, a row at position 3
                    // with quantity 2 gets the name "selectedView:3".
                    for (i in subServiceList.indices) {
                        val model = subServiceList[i]
                        if (model is SubServicesItem && model.quantity > 0) {
                            val selectedView = layoutManager.findViewByPosition(i)
                            if (selectedView != null) {
                                val transitionName = "selectedView:$i"
                                // The shared row's background is set to color value 0 (fully
                                // transparent) before it moves.
                                selectedView.setBackgroundColor(0)
                                ViewCompat.setTransitionName(selectedView, transitionName)
                                sharedViewsMap[transitionName] = selectedView
                            }
                        }
                    }
                    extraBundle.putString("transitionType", "transitionLIST")
                    // The map keys tell the next screen which names to expect;
                    // BottomPlantHireFragment adds each one as a target of its enter transition.
                    extraBundle.putStringArray("transitionName", sharedViewsMap.keys.toTypedArray())
                    destinationFragment.arguments = extraBundle
                    (parentFragment as? OrderFlowContainerFragment)?.addScreen(
                        destinationFragment,
                        true,
                        BottomCalendarFragment::class.java.simpleName, true, sharedViewsMap
                    )
                }
            }
        }
    }

    /***
     * [handleSubServices] once the sub services list
     * has been drawn/click on list then
     * we are validating if service has been selected or not
     * */
    private fun handleSubServices(tag: String, subServicesItem: SubServicesItem) {
        // Adding a quantity enables Confirm. For aggregates and concrete only one sub-service may
        // be chosen: if serviceId 5 is tapped, rows with id 5 get enableDisable true and every
        // other row false.
        if (tag == "add_service") {
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg)

            if (StringUtil.isEqual(parentId.toString(), "${ServiceConstants.AGGREGATES}")
                || StringUtil.isEqual(parentId.toString(), "${ServiceConstants.CONCRETE}")
            ) {
                subServiceList.forEach {
                    if (it is SubServicesItem) {
                        it.enableDisable =
                            StringUtil.isEqual(
                                it.serviceId.toString(),
                                subServicesItem.serviceId.toString()
                            )
                    }
                }
                subServicedAdapter.notifyDataSetChanged()
            }
        } else if (tag == "remove_service") {
            // The tapped item's minimumQuantity is applied to every row. If no row reaches it,
            // Confirm is disabled and all rows are enabled again so a new choice can be made.
            minimumQuantity = subServicesItem.minimumQuantity!!
            val quantity =
                subServiceList.filterIsInstance<SubServicesItem>().filter {
                    it.quantity >= minimumQuantity
                }

            if (quantity.isEmpty()) {
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = false
                requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                    .setBackgroundResource(R.drawable.button_bg_fade)
                subServiceList.forEach {
                    if (it is SubServicesItem)
                        it.enableDisable = true
                }
                subServicedAdapter.notifyDataSetChanged()
            }
        }
    }

    /***
     * [handleSubServicesList] once we received data
     * from response we are making a new list
     * */
    private fun handleSubServicesList(data: OrderFlowModel) {
        // On the first pass a haulage row goes first when the first service's haulage is non-zero,
        // followed by every service.
        if (isAnimRequired) {
            subServiceList.clear()
            if (data.serviceItem?.services!![0].haulage != 0.00)
                subServiceList.add(
                    HaulageModel(
                        data.serviceItem?.services!![0].parentId!!,
                        data.serviceItem?.services!![0].haulage!!.toInt()
                    )
                )
            data.serviceItem?.services?.let { subServiceList.addAll(it) }
        }
        // Estimated pixel height: the converted row height times the number of services, or 0 when
        // there are none.
        val serviceHeight: Float =
            CommonUtil.convertDpToPixel(context, SUBSERVICE_HEIGHT) * (data.serviceItem?.services?.size
                ?: 0)

        // Posting waits until the RecyclerView has been laid out. The cap is deviceHeight minus
        // deviceHeight / 2; for 1920 px it is 960, so six rows at 240 px each (1440) get capped
        // and the list and the container turn white.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).post {
            /*
            * After the recycler view has been rendered
            * we are getting height from layout
            * and updating it
            * */
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).apply {
                val height =
                    (CommonUtil.getDeviceHeight(this@BottomSubServicesListFragment.context) - CommonUtil.getDeviceHeight(
                        this@BottomSubServicesListFragment.context
                    ) / 2)
                if (serviceHeight > height) {
                    layoutParams.height = height
                    setBackgroundColor(Color.WHITE)
                    requestLayout()
                    // Kept so onViewCreated can reapply the cap when the view is created again.
                    calculatedHeight = height
                    /*
                    * post a background
                    * */
                    (parentFragment as? OrderFlowContainerFragment)?.setBackgroundColor(Color.WHITE)
                }
            }
            // Refreshes the adapter whether or not the height was capped.
            subServicedAdapter.notifyDataSetChanged()
        }
    }

    /***
     * [changeScreen] is a method to change
     * screen
     * */

    private fun changeScreen(baseFragment: BaseFragment) {
        // The destination gets the order data and, after an aggregates lookup, the inner-service
        // response. The transition names are written to this same bundle after it is attached, so
        // they still reach the fragment.
        val bundle = Bundle()
        bundle.putParcelable("order_data", orderFlowData)
        if (innerServiceBundle != null)
            bundle.putParcelable(
                "INNER SERVICE",
                innerServiceBundle
            )
        baseFragment.arguments = bundle
        val sharedViewsMap =
            HashMap<String, View>()
        val layoutManager =
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSubServices).layoutManager as LinearLayoutManager
        for (i in subServiceList.indices) {
            val model = subServiceList[i]
            if (model is SubServicesItem && model.quantity > 0) {
                val selectedView = layoutManager.findViewByPosition(i)
                if (selectedView != null) {
                    val transitionName = "selectedView:$i"
                    selectedView.setBackgroundColor(0)
                    ViewCompat.setTransitionName(selectedView, transitionName)
                    sharedViewsMap[transitionName] = selectedView
                }
            }
        }
        bundle.putStringArray("transitionName", sharedViewsMap.keys.toTypedArray())
        (parentFragment as? OrderFlowContainerFragment)
            ?.addScreen(
                baseFragment,
                true, BottomOrderTypeFragment::class.java.simpleName,
                hidePre = true, sharedView = sharedViewsMap
            )
    }

    /***
     * [getInnerServiceExistObserver] is a part of
     * handling inner services based on selected order
     * */
    private fun getInnerServiceExistObserver(): Observer<Resource<InnerServiceResponse?>> {
        // LOADING only logs; ERROR and SUCCESS use !!, so a null message or null data throws.
        return Observer {
            when (it.status) {
                RequestStatus.LOADING -> Timber.d("Loading")
                RequestStatus.ERROR -> handleInnerServiceError(it.message!!)
                RequestStatus.SUCCESS -> handleGetInnerServicesExistObserver(it.data!!)
            }
        }
    }

    /**
     * Hides the progress and shows the "please call us" service-unavailable dialog.
     */
    private fun handleInnerServiceError(message: String) {
        hideBusyProgress()
        UiUtils.showNoServiceDialog(
            requireContext(), getString(R.string.please_call_us),
            UiUtils.serviceNotAvailableText(requireContext())
        )
    }

    private fun handleGetInnerServicesExistObserver(it: InnerServiceResponse) {
        hideBusyProgress()
        // Stored so changeScreen puts it under "INNER SERVICE" for BottomAggregateFragment.
        innerServiceBundle = it
        changeScreen(BottomAggregateFragment())
    }

    /**
     * Clears the pump add-on whenever the base class calls onDidLoad, so an earlier choice is not
     * sent again.
     */
    override fun onDidLoad() {
        super.onDidLoad()
        extraService = ""
        extraServiceId = ""
        extraServicePrice = ""
    }

    /**
     * Fade in and out over 300 ms, the same as BottomPlantHireFragment.
     */
    override fun getAnimDuration(): Long = 300L

    override fun getAnimTypes(): AnimTypes = AnimTypes.FADED_IN_FADE_OUT

}
