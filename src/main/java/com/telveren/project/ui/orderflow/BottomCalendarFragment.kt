/*
 * Shows a date-and-time step of an order flow: the user picks a calendar date, one of at most two
 * time slots is shown or chosen, and confirming moves on to a payment screen. Order data,
 * transition names and an optional inner service arrive in the arguments bundle. handleData fills
 * the display list, and each date tap calls fetchTimeSlot, whose LiveData result drives
 * handleOrderResponse or handleError. slotSelected and numberSlots are written by the response
 * handler and read by the slot click listeners and the confirm button. handleConfirm rebuilds the
 * order model with the chosen date and time and hands it to the parent container.
 */
package com.telveren.project.ui.orderflow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.TransitionInflater
import androidx.transition.TransitionSet

import com.google.firebase.analytics.FirebaseAnalytics
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.calendar.CalendarDataModel
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.ServiceConstants
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.DateTimeItem
import com.telveren.project.models.OrderFlowModel
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.response.SelectedInnerServiceItem
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.models.response.TimeSlotResponse
import com.telveren.project.ui.orderflow.adapter.OrderTypeAdapter
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.CalendarUtils
import com.telveren.project.utils.StringUtil

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_bottom_calendar.*

import org.koin.android.ext.android.getKoin
import org.koin.android.viewmodel.ext.android.getViewModel

import timber.log.Timber

class BottomCalendarFragment : BaseChildFragment() {
    /**
     * Used both as the shared-element move duration and as the fade-in duration of the calendar,
     * title and confirm button.
     */
    private val COMPONENT_ANIM_DURATION = 700L
    /**
     * Gets targets by transition name in onCreate and by view in applyEnterAnimation, and is
     * installed as the shared-element enter transition.
     */
    private val selectedServiceItemEnterTransition = TransitionSet()
    /**
     * Index 0 always holds a divider row, followed by the sub-services that pass the quantity
     * filter and, for concrete only, the inner service at the end.
     */
    private val selectedSubServiceList = ArrayList<BaseModel>()
    private val jobFlowViewModel by lazy { getViewModel(clazz = JobFlowViewModel::class) }
    private val telverenPreference: TelverenPreference by lazy { getKoin().get<TelverenPreference>() }
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var orderFlowData: OrderFlowModel? = null
    private var dateTimeItem = DateTimeItem("", "")
    /**
     * Built with a string template, so a missing service id gives the text "null" rather than an
     * empty string.
     */
    private var parentId: String = ""
    /**
     * Holds the time passed to DateTimeItem: the slot's own text when exactly one slot returns, or
     * the first_slot/second_slot resource string after a tap when two return.
     */
    private var slotSelected: String = ""
    /**
     * Slot count from the latest response; the row click listeners only assign slotSelected when
     * this is 2.
     */
    private var numberSlots = 0
    private var selectedInnerService: SelectedInnerServiceItem? = null
    /**
     * Item clicks do nothing, so the list only displays the chosen services.
     */
    private val selectedServicesAdapter = OrderTypeAdapter(selectedSubServiceList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
        }
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transition =
            TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.move)
        transition.duration = COMPONENT_ANIM_DURATION
        selectedServiceItemEnterTransition.addTransition(transition)

        // In list mode "transitionName" is a string array with one name per selected sub-service;
        // otherwise it is a single name, with an empty string as fallback.
        if (StringUtil.isEqual(arguments?.getString("transitionType", ""), "transitionLIST")) {
            arguments?.getStringArray("transitionName")?.forEach {
                selectedServiceItemEnterTransition.addTarget(it)
            }
        } else {
            selectedServiceItemEnterTransition.addTarget(arguments?.getString("transitionName") ?: "")
        }

        sharedElementEnterTransition = selectedServiceItemEnterTransition
        // Before the view exists, the view and calendar null checks in fetchTimeSlot stop this
        // call from resetting the UI or sending a request.
        fetchTimeSlot()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_bottom_calendar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        recyclerViewSubServices.transitionName = arguments?.getString("transitionName") ?: ""

        val transitionType = arguments?.getString("transitionType", "")
        handleData()
        // List mode renames the recycler to "SubServiceList" and adds the per-row targets only
        // once rows are laid out.
        if (StringUtil.isEqual(transitionType, "transitionLIST")) {
            applyListAnimation()
        } else {
            recyclerViewSubServices.transitionName = arguments?.getString("transitionName") ?: ""
        }

        imageViewClose.setOnClickListener { handleBackPress() }

        buttonConfirm.setOnClickListener {
            // Confirm does nothing until a date is selected; the date is formatted by
            // CalendarUtils and paired with the current slot string.
            if (telverenCalendar?.selectedDate != null) {
                val date = telverenCalendar?.selectedDate?.time
                handleConfirm(
                    CalendarUtils.getDate(telverenCalendar?.selectedDate?.time!!),
                    slotSelected
                )
            }
        }

        // The two radio buttons are toggled by hand so that only one stays checked, and either tap
        // enables confirm.
        lySecondSlot.setOnClickListener {
            radioFirstSlot.isChecked = false
            radioOSecondSlot.isChecked = true
            if (numberSlots == 2) {
                slotSelected = resources.getString(R.string.second_slot)
            }
            buttonConfirm.setBackgroundResource(R.drawable.button_bg)
            buttonConfirm.isEnabled = true
        }

        lyFirstSlot.setOnClickListener {
            radioOSecondSlot.isChecked = false
            radioFirstSlot.isChecked = true
            if (numberSlots == 2) {
                slotSelected = resources.getString(R.string.first_slot)
            }
            buttonConfirm.setBackgroundResource(R.drawable.button_bg)
            buttonConfirm.isEnabled = true
        }

        //Animate bottomCalendar components
        val selectedServiceAnimateComponents =
            arrayOf(buttonConfirm, textViewSelectDateTime, telverenCalendar)
        // Each component starts fully transparent and fades to opaque over
        // COMPONENT_ANIM_DURATION.
        selectedServiceAnimateComponents.forEach {
            it.alpha = 0F
            it.animate().setDuration(COMPONENT_ANIM_DURATION).alpha(1F).start()
        }

        // Every date tap refetches slots, which also disables confirm until a slot is picked
        // again.
        telverenCalendar.onClick = object : OnClick<CalendarDataModel> {
            override fun onClick(dataModel: CalendarDataModel, pos: Int, tag: String) {
                fetchTimeSlot()
            }
        }

    }

    private fun applyListAnimation() {
        recyclerViewSubServices.transitionName = "SubServiceList"
        // The listener removes itself after the first layout that has children, so the targets are
        // added once.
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


    private fun applyEnterAnimation() {
        // For aggregate services ORDER_TYPE_NAME is appended straight onto serviceName with no
        // separator; the endsWith check stops a second call from appending it twice.
        selectedSubServiceList.forEach {
            if (it is SubServicesItem) {
                if (StringUtil.isEqual("${it.parentId}", "${ServiceConstants.AGGREGATES}") &&
                    !"${it.serviceName}".endsWith("${telverenPreference.getString("ORDER_TYPE_NAME")}")
                ) {
                    it.serviceName = it.serviceName + telverenPreference.getString("ORDER_TYPE_NAME")
                }
            }
        }
        val totalSelectedSubServices = arguments?.getStringArray("transitionName")?.size ?: 0
        var j = 0
        val layoutManager = recyclerViewSubServices?.layoutManager
        // Starts at 1 to skip the divider. j counts the names used and only advances when a
        // laid-out SubServicesItem row is found, so the nth visible sub-service row gets the nth
        // name, and rows with no view are skipped without using up a name.
        for (i in 1 until selectedSubServiceList.size) {
            if (j < totalSelectedSubServices) {
                val child = layoutManager?.findViewByPosition(i)
                if (child != null && selectedSubServiceList[i] is SubServicesItem) {
                    child?.transitionName = arguments?.getStringArray("transitionName")!![j++]
                    selectedServiceItemEnterTransition.addTarget(child)
                }

            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The calendar range runs from today to the same day next year, both formatted with the
        // date_format resource.
        val calendar = Calendar.getInstance()
        val date = calendar.time
        calendar.add(Calendar.YEAR, 1)
        val nextYear = calendar.time

        val dateFormat = SimpleDateFormat(resources.getString(R.string.date_format))
        val startDate = dateFormat.format(date)
        val endDate = dateFormat.format(nextYear)

        telverenCalendar.setStartDate(startDate)
        telverenCalendar.setEndDate(endDate)
        telverenCalendar.refreshCalendar()

        // onActivityCreated runs after onViewCreated, so handleData has already filled the list
        // when the adapter is attached here.
        recyclerViewSubServices.layoutManager = LinearLayoutManager(context)
        recyclerViewSubServices.adapter = selectedServicesAdapter
    }


    private fun handleData() {
        this.orderFlowData = arguments?.getParcelable("order_data")
        // Null address fields appear as the text "null" in the template.
        textViewPlace.text = "${orderFlowData?.locationItem?.line1} ${orderFlowData?.locationItem?.county}"

        parentId = "${orderFlowData?.serviceItem?.id}"
        selectedSubServiceList.clear()
        // Keeps only services whose quantity is at least their minimum; for example, quantity 0
        // with minimum 1 is dropped.
        var subServices = orderFlowData?.serviceItem?.services?.filter { it.quantity >= it.minimumQuantity!! }
        selectedSubServiceList.add(RecyclerViewDividerModel("", ""))
        if (subServices?.isNotEmpty() == true)
            selectedSubServiceList.addAll(subServices)

        selectedSubServiceList?.forEach {
            if (it is SubServicesItem) {
                if (StringUtil.isEqual("${it.parentId}", "${ServiceConstants.AGGREGATES}")) {
                    // Sets a separate display name such as "name (order type)" without changing
                    // serviceName.
                    it.serviceNameUpend = it.serviceName + " (" + telverenPreference.getString("ORDER_TYPE_NAME") + ")"
                }
            }
        }
        // Only the concrete service adds the inner service from the arguments as the last row.
        if (StringUtil.isEqual(parentId, "${ServiceConstants.CONCRETE}")) {
            selectedInnerService = arguments?.getParcelable("INNER SERVICE")
            if (selectedInnerService != null) {
                selectedSubServiceList.add(selectedInnerService!!)
            }
        }
        selectedServicesAdapter.notifyDataSetChanged()
    }

    private fun handleConfirm(date: String, time: String) {
        // DateTimeItem takes the time first and the date second.
        dateTimeItem = DateTimeItem(time, date)
        addFirebaseServiceEvent()

        // A new model keeps service and location and replaces the date and time.
        this.orderFlowData = OrderFlowModel(
            orderFlowData?.serviceItem,
            orderFlowData?.locationItem,
            dateTimeItem
        )

        // The next screen gets the forwarded image_data, the rebuilt order, the inner service,
        // which may be null, and the recycler's current transition name ("SubServiceList" in list
        // mode).
        val args = Bundle()
        arguments?.let {
            args.putParcelableArrayList(
                "image_data",
                it.getParcelableArrayList("image_data")
            )
        }
        args.putParcelable("order_data", orderFlowData)
        args.putParcelable("INNER SERVICE", selectedInnerService)
        args.putString(
            "transitionName",
            recyclerViewSubServices.transitionName
        )

        val serviceId = orderFlowData?.serviceItem?.id

        // The services in this list go to the quantity payment screen; every other id goes to the
        // plain payment screen.
        if (serviceId == ServiceConstants.PORTALOO || serviceId == ServiceConstants.AGGREGATES || serviceId == ServiceConstants.Timber || serviceId == ServiceConstants.CONCRETE || serviceId == ServiceConstants.PLANT_HIRE || serviceId == ServiceConstants.ACCESS_EQUIPMENTS || serviceId == ServiceConstants.WELFARE_UNIT || serviceId == ServiceConstants.BINS) {
            val bottomFragment = BottomPaymentQuantityFragment()
            bottomFragment.arguments = args
            changeScreen(bottomFragment)
        } else {
            val bottomFragment = BottomPaymentFragment()
            bottomFragment.arguments = args
            changeScreen(bottomFragment)
        }
    }

    /**
     * Logs a "view_item" analytics event; the id is converted with toString, so a null id is sent
     * as "null".
     */
    private fun addFirebaseServiceEvent() {
        val bundle = Bundle()
        bundle.putString("start_date", dateTimeItem.date)
        bundle.putString("item_category", orderFlowData?.serviceItem?.name)
        bundle.putString("item_id", orderFlowData?.serviceItem?.id.toString())
        bundle.putString("item_name", orderFlowData?.serviceItem?.name)
        firebaseAnalytics?.logEvent("view_item", bundle)
    }

    /**
     * Enables confirm whenever a slot string is already held when the parent reports the screen as
     * loaded.
     */
    override fun onDidLoad() {
        super.onDidLoad()
        if (!StringUtil.isEmpty(slotSelected)) {
            buttonConfirm.setBackgroundResource(R.drawable.button_bg)
            buttonConfirm.isEnabled = true
        }
    }

    private fun fetchTimeSlot() {
        // Each fetch hides both slot rows, clears the radios and disables confirm until a new
        // response and a tap arrive.
        if (view != null) {
            progressCircular.visibility = View.VISIBLE
            textViewNoSlots.visibility = View.GONE
            lyFirstSlot.visibility = View.GONE
            lySecondSlot.visibility = View.GONE
            buttonConfirm.setBackgroundResource(R.drawable.button_bg_fade)
            buttonConfirm.isEnabled = false
            radioFirstSlot.isChecked = false
            radioOSecondSlot.isChecked = false
        }

        // The start of the range is the current epoch milliseconds, and both bounds are sent as
        // strings of milliseconds; if the parsed date falls at midnight, the end is 08:00 of that
        // day.
        val date1 = System.currentTimeMillis()

        if (telverenCalendar != null && telverenCalendar.selectedDate != null) {
            Timber.d("date1=" + date1)
            val format = SimpleDateFormat(resources.getString(R.string.date_format))
            val date2 = format.parse(CalendarUtils.getDate(telverenCalendar?.selectedDate?.time!!))
            // End of range: selected date plus 8 hours
            jobFlowViewModel.fetchTimeSlots(
                date1.toString(),
                (date2?.time?.plus(28800000L)).toString(),
                telverenPreference.getString("USER_ID")
            ).observe(viewLifecycleOwner, getOrdersExistObserver())
        }
    }

    /**
     * Maps SUCCESS to the slot display and ERROR to the error UI; LOADING is only logged.
     */
    private fun getOrdersExistObserver(): Observer<Resource<TimeSlotResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> handleOrderResponse(it.data!!)
                RequestStatus.ERROR -> handleError(it.message!!)
                RequestStatus.LOADING -> Timber.d("Loading State")
            }
        }
    }

    private fun changeScreen(baseFragment: BaseFragment) {
        // Navigation only happens when the parent is OrderFlowContainerFragment; the tag is the
        // BottomPaymentFragment name for either target, and the recycler is passed along with it.
        if (parentFragment is OrderFlowContainerFragment) {
            (parentFragment as OrderFlowContainerFragment).addScreen(
                baseFragment,
                true,
                BottomPaymentFragment::class.java.simpleName,
                true,
                recyclerViewSubServices
            )
        }
    }

    private fun handleOrderResponse(data: TimeSlotResponse) {
        Timber.d("time slots" + data.timeSlotResult?.timeSlots)
        progressCircular.visibility = View.GONE
        // With 1 slot that slot is selected at once; with 2 both rows show and a tap chooses one;
        // with 0 the no-slots message shows; any other count leaves both rows hidden from the
        // reset in fetchTimeSlot.
        numberSlots = data.timeSlotResult?.timeSlots?.size!!
        when (numberSlots) {
            1 -> {
                lyFirstSlot.visibility = View.VISIBLE
                lySecondSlot.visibility = View.GONE
                textViewFirstSlot.text = data.timeSlotResult!!.timeSlots!![0].timeSlot
                slotSelected = textViewFirstSlot.text.toString()

            }
            2 -> {
                lyFirstSlot.visibility = View.VISIBLE
                lySecondSlot.visibility = View.VISIBLE
                textViewFirstSlot.text = data.timeSlotResult!!.timeSlots!![0].timeSlot
                textViewSecondSlot.text = data.timeSlotResult!!.timeSlots!![1].timeSlot
            }
            0 -> {
                lyFirstSlot.visibility = View.GONE
                lySecondSlot.visibility = View.GONE
                textViewNoSlots.visibility = View.VISIBLE
            }
        }
    }

    /**
     * An error hides the progress and both rows, shows the no-slots text and toasts the message;
     * confirm stays disabled from the earlier reset.
     */
    private fun handleError(error: String) {
        Timber.d("time slots error" + error)
        progressCircular.visibility = View.GONE
        lyFirstSlot.visibility = View.GONE
        lySecondSlot.visibility = View.GONE
        textViewNoSlots.visibility = View.VISIBLE
        Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
    }
}
