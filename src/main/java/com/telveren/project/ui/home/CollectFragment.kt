/*
 * Schedules a collection for one order: the user picks a date and a returned time slot, optionally
 * attaches an image, and submits. handleData reads the order from the "COLLECT_DATA" argument, and
 * the calendar is limited to a range that starts seven days ahead. Tapping a date asks the
 * JobFlowViewModel, which is shared with the activity, for slots. The response shows zero to two
 * slot rows, and choosing one enables confirm. Confirm turns the date and slot start into
 * milliseconds and sends it, with any image path, through DashBoardViewModel. On success it
 * broadcasts the response locally and goes back.
 */
package com.telveren.project.ui.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.github.dhaval2404.imagepicker.ImagePicker
import com.github.dhaval2404.imagepicker.util.FileUriUtils
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.calendar.CalendarDataModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.DateTimeItem
import com.telveren.project.models.FileInfoItem
import com.telveren.project.models.response.CollectionResponse
import com.telveren.project.models.response.OrderListItem
import com.telveren.project.models.response.TimeSlotResponse
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.CalendarUtils
import com.telveren.project.utils.StringUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_collect.*

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

private const val REQUEST_CODE_GALLERY = 100

class CollectFragment: BaseChildFragment(){
    private val telverenPreference: TelverenPreference by inject()
    private val dashBoardViewModel : DashBoardViewModel by viewModel()
    private var orderData: OrderListItem ?= null
    private var parentId: Int = 0
    private var dateTimeItem: DateTimeItem = DateTimeItem("", "")
    /**
     * Epoch milliseconds of the chosen slot's start, computed in handleConfirm.
     */
    private var collectionDate: Long = 0
    private var isTimeSlotAdded: Boolean = false
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    /**
     * Null until the first slot response; it holds how many slots came back and decides whether
     * tapping a slot row overwrites slotSelected.
     */
    private var slotCount: Int? = null
    /**
     * Sent as the time part on confirm: with one slot it is that slot's text, and with two it is
     * set from the string resource of the tapped row.
     */
    private var slotSelected: String = ""
    /**
     * The only key written is "image", so a new pick replaces the earlier path and the map holds
     * at most one entry.
     */
    private val documentsPathMap: MutableMap<String, String> = HashMap()

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_collect, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imageViewBack.setOnClickListener {
            handleBackPress()
        }

        container_with_dotted_border.setOnClickListener {
            pickImage()
        }

        buttonConfirm.setOnClickListener {
            // Confirm does nothing without a selected calendar date; the button also stays
            // disabled until a slot row is tapped.
            val date = telverenCalendar?.selectedDate?.time
            date?.let {
                handleConfirm(
                    CalendarUtils.getDate(telverenCalendar?.selectedDate?.time!!),
                    slotSelected
                )
            }
        }

        lyFirstSlot.setOnClickListener {
            radioOSecondSlot.isChecked = false
            radioFirstSlot.isChecked = true
            // With two slots, the displayed slot texts are never copied into slotSelected, so the
            // string resource is what gets sent.
            if (slotCount==2) {
                this.slotSelected = resources.getString(R.string.first_slot)
            }
            handleTimeSlotSelection()
        }

        lySecondSlot.setOnClickListener{
            radioFirstSlot.isChecked = false
            radioOSecondSlot.isChecked = true
            if (slotCount==2) {
                this.slotSelected = resources.getString(R.string.second_slot)
            }
            handleTimeSlotSelection()
        }

        // Every date tap triggers a new slot fetch.
        telverenCalendar.onClick = (object : OnClick<CalendarDataModel> {
            override fun onClick(dataModel: CalendarDataModel, position: Int, tag: String) {
                fetchTimeSlot()
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        handleData()

        val calendar: Calendar = Calendar.getInstance()
        // The earliest selectable date is seven days from now; both bounds are formatted with
        // date_format, the pattern fetchTimeSlot later uses for parsing.
        calendar.add(Calendar.DAY_OF_YEAR, 7)
        val startDate = calendar.time
        Timber.d("date value"+startDate)
        // End of the range is one year after the start date
        calendar.add(Calendar.YEAR, 1)
        val endDate = calendar.time
        val sdf = SimpleDateFormat(resources.getString(R.string.date_format))
        val newStartDate = sdf.format(startDate)
        val newEndDate = sdf.format(endDate)
        telverenCalendar.setStartDate(newStartDate)
        telverenCalendar.setEndDate(newEndDate)
        telverenCalendar.refreshCalendar()
    }

    private fun handleData(){
        // The image attachment area is shown only when the stored COUNTRY equals the germany
        // string; otherwise it keeps its layout default.
        if(StringUtil.isEqual(telverenPreference.getString("COUNTRY"), resources.getString(R.string.germany))){
            container_with_dotted_border.visibility=View.VISIBLE
        }
        orderData = arguments?.getParcelable("COLLECT_DATA")
        // Throws if the argument is missing or parentService is null.
        parentId = orderData?.parentService!!
        textViewServiceType.text=orderData?.serviceName
        textViewPrice.text= StringBuilder().append(resources.getString(R.string.currency)).append(orderData?.serviceRate).toString()
        textViewOrderAddress.text = orderData?.jobAddress
    }

    private fun handleTimeSlotSelection(){
        buttonConfirm.setBackgroundResource(R.drawable.button_bg)
        isTimeSlotAdded = true
        buttonConfirm.isEnabled = true
    }

    private fun fetchTimeSlot(){
        // Before each fetch the slot rows are hidden, the radios are cleared and confirm is
        // disabled, so an earlier choice cannot be confirmed for the new date until a row is
        // tapped again.
        if(view!=null){
            progressCircular.visibility = View.VISIBLE
            textViewNoSlots.visibility = View.GONE
            lyFirstSlot.visibility = View.INVISIBLE
            lySecondSlot.visibility = View.INVISIBLE
            buttonConfirm.setBackgroundResource(R.drawable.button_bg_fade)
            buttonConfirm.isEnabled = false
            radioFirstSlot.isChecked = false
            radioOSecondSlot.isChecked = false
        }
        // The slot request passes the current time in milliseconds, the selected date turned into
        // text by CalendarUtils.getDate and parsed back with date_format, and the stored USER_ID.
        // Each call adds a new observer.
        val now = System.currentTimeMillis()
        if(telverenCalendar!=null) {
            if (telverenCalendar.selectedDate!=null) {
                Timber.d("timeslot" + telverenCalendar?.selectedDate?.time!!)
                val sdf = SimpleDateFormat(resources.getString(R.string.date_format))
                val datetime: Date? = sdf.parse(CalendarUtils.getDate(telverenCalendar?.selectedDate?.time!!))
                jobFlowViewModel.fetchTimeSlots(now.toString(), datetime?.time.toString(), telverenPreference.getString("USER_ID"))
                    .observe(viewLifecycleOwner, getTimeSlotExistObserver())
            }
        }
    }

    private fun getTimeSlotExistObserver(): Observer<Resource<TimeSlotResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleTimeSlotResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    // Only the spinner is hidden here; handleError also hides the busy progress
                    // and shows the message.
                    progressCircular.visibility = View.GONE
                    handleError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        }
    }

    private fun handleTimeSlotResponse(response: TimeSlotResponse) {
        Timber.d("time slots${response.timeSlotResult?.timeSlots}")
        progressCircular.visibility = View.GONE
        // A null result or list, or more than two slots, matches no branch, so the slot rows stay
        // invisible with no "no slots" text.
        slotCount = response?.timeSlotResult?.timeSlots?.size
        when(slotCount){
            0 -> {
                lyFirstSlot.visibility = View.INVISIBLE
                lySecondSlot.visibility = View.INVISIBLE
                textViewNoSlots.visibility = View.VISIBLE
            }
            1 -> {
                lyFirstSlot.visibility = View.VISIBLE
                lySecondSlot.visibility = View.INVISIBLE
                textViewFirstSlot.text = response?.timeSlotResult?.timeSlots!![0].timeSlot
                // A single slot is selected right away, so confirm sends its text without a tap
                // changing it.
                slotSelected = textViewFirstSlot.text.toString()
            }
            2 -> {
                lyFirstSlot.visibility = View.VISIBLE
                lySecondSlot.visibility = View.VISIBLE
                textViewFirstSlot.text = response?.timeSlotResult?.timeSlots!![0].timeSlot
                textViewSecondSlot.text = response?.timeSlotResult?.timeSlots!![1].timeSlot
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, not requestCode, so any activity result reaching this
        // fragment is handled as an image pick.
        when (resultCode) {
            Activity.RESULT_OK -> {
                //Image Uri will not be null for RESULT_OK
                val uri: Uri = data?.data!!
                Glide.with(Img_skip_image.context).load(uri).into(Img_skip_image)
                // The path is stored only when it resolves; a null path leaves any earlier entry
                // in place.
                val mFilePath: String? = FileUriUtils.getRealPath(requireContext(), uri)

                if (mFilePath != null) {
                    documentsPathMap["image"] =  mFilePath
                }
            }
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(requireContext(), ImagePicker.getError(data), Toast.LENGTH_SHORT)
                    .show()
            }
            else -> {
                Toast.makeText(requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun pickImage() {
        // start launches the picker, and its result comes back through onActivityResult.
        ImagePicker.with(this)
            .crop()
            .compress(1024)				//Final image size will be less than 1 MB
            .maxResultSize(1080, 1080)	//Final image resolution will be less than 1080 x 1080
            .start()
    }

    private fun handleConfirm(
        date: String,
        time: String
    ) {
        // The busy progress shown here is hidden on both the success and the error paths.
        showBusyProgress()
        this.dateTimeItem = DateTimeItem(
            time,
            date
        )
        // Only the part of the slot text before "-" is used: with a slot "10:00-12:00", the text
        // parsed is the date plus " 10:00". Text that does not match date_format_input makes parse
        // throw ParseException.
        val sdf = SimpleDateFormat(resources.getString(R.string.date_format_input))
        val startTime: Date = sdf.parse(date + " " + time.split("-")[0])!!
        this.collectionDate = startTime.time

        val request = mutableListOf<FileInfoItem>()
        if (documentsPathMap.isNotEmpty()) {
            for (mutableEntry in documentsPathMap) {
                val mFilePath = mutableEntry.value

                val item = FileInfoItem(mFilePath, "image/*")
                request.add(item)
            }
        }

        // Throws if orderData or its jobId is null.
        dashBoardViewModel.collectionRequest(orderData?.jobId!!, collectionDate, request)
            .observe(viewLifecycleOwner, collectionRequestExistObserver())
    }

    private fun collectionRequestExistObserver(): Observer<Resource<CollectionResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    collectionRequestResponse(it.data!!)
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

    private fun collectionRequestResponse(it: CollectionResponse) {
        hideBusyProgress()
        // Throws if the response has no description.
        showMessage(it.description!!)
        // Inside let the lambda parameter is named item, so it in the putExtra call still refers
        // to the CollectionResponse.
        context?.let {item ->
            val messageIntent = Intent("celvas.xyz.telveren.customer:newOrderReceived")
            messageIntent.putExtra("order_data", it)
            // The broadcast goes through LocalBroadcastManager, so only receivers registered in
            // this app process get the response under "order_data".
            LocalBroadcastManager.getInstance(item).sendBroadcast(messageIntent)
        }

        handleBackPress()
    }

    /**
     * Shared by both the time slot observer and the collection observer.
     */
    private fun handleError(message: String){
        hideBusyProgress()
        showError(message)
    }
}
