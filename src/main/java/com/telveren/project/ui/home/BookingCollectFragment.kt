/*
 * Lets the user book a collection for an existing job. Booking details come from the COLLECT_DATA
 * argument. The user picks a date in TelverenCalendarView and then one of up to two time slots,
 * and may attach one photo when the stored COUNTRY matches the germany string. Each calendar tap
 * resets the slot area and asks the activity-shared JobFlowViewModel for slots, and the response
 * fills slotCount and slotSelected. Confirm turns the chosen date and the slot's start time into
 * epoch milliseconds and sends them, with the job id and any picked image, through
 * DashBoardViewModel; on success it shows the server description and leaves the screen.
 */
package com.telveren.project.ui.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.github.dhaval2404.imagepicker.ImagePicker
import com.github.dhaval2404.imagepicker.util.FileUriUtils
import com.google.android.material.radiobutton.MaterialRadioButton
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.calendar.CalendarDataModel
import com.telveren.project.calendar.TelverenCalendarView
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.DateTimeItem
import com.telveren.project.models.FileInfoItem
import com.telveren.project.models.response.BookingListItem
import com.telveren.project.models.response.CollectionResponse
import com.telveren.project.models.response.TimeSlotResponse
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.CalendarUtils
import com.telveren.project.utils.StringUtil

import java.text.SimpleDateFormat
import java.util.Calendar

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel
import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

class BookingCollectFragment : BaseChildFragment() {
    /**
     * Filled from the COLLECT_DATA argument in handleData. Its parentService and jobId are
     * force-unwrapped later, so a missing argument throws.
     */
    private var bookingData: BookingListItem? = null
    private val telverenPreference: TelverenPreference by inject()
    /**
     * The init block gives this empty values; handleConfirm replaces it with the chosen slot and
     * date.
     */
    private lateinit var dateTimeItem: DateTimeItem
    private val dashBoardViewModel: DashBoardViewModel by viewModel()
    /**
     * Epoch milliseconds of the chosen date plus the slot's start time, set in handleConfirm just
     * before the request is sent.
     */
    private var collectionDate: Long = 0
    private var parentId: Int = 0
    /**
     * Slot text used on confirm. It is set to the displayed slot when one slot comes back, or to a
     * string resource when two come back and a row is tapped.
     */
    private var slotSelected: String = ""
    private val jobFlowViewModel: JobFlowViewModel by sharedViewModel()
    /**
     * Number of slots in the last time-slot response. It stays null until a response arrives, and
     * while null a row tap leaves slotSelected unchanged.
     */
    private var slotCount: Int? = null

    // to hold the images for processing
    private val documentsPathMap = HashMap<String, String>()

    init {
        dateTimeItem = DateTimeItem("", "")
    }

    /**
     * Set to true once a slot row is tapped; fetchTimeSlot does not reset it.
     */
    private var isTimeSlotAdded: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_collect, container, false)

    /**
     * Only wires listeners here. Data binding and the calendar range happen in onActivityCreated.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }

        // handleData only ever makes this container visible, and only when the stored COUNTRY
        // equals the germany string.
        requireView().findViewById<RelativeLayout>(R.id.container_with_dotted_border)
            .setOnClickListener {
                pickImage()
            }

        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            // only confirm once a date has been picked in the calendar
            requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)?.selectedDate?.let {
                // The selected date is formatted by CalendarUtils.getDate and becomes the date
                // part of the string that handleConfirm parses.
                val slotSelectedDate =
                    CalendarUtils.getDate(requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)?.selectedDate?.time!!)
                handleConfirm(slotSelectedDate, slotSelected)
            }
        }

        // Tapping a row checks its radio and clears the other one explicitly. With two slots it
        // records the row's string resource; with one slot, slotSelected already holds the shown
        // text from handleTimeSlotResponse.
        requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).setOnClickListener {
            requireView().findViewById<MaterialRadioButton>(R.id.radioOSecondSlot).isChecked = false
            requireView().findViewById<MaterialRadioButton>(R.id.radioFirstSlot).isChecked = true
            if (slotCount == 2) {
                slotSelected = resources.getString(R.string.first_slot)
            }
            handleTimeSlotSelection()
        }

        requireView().findViewById<LinearLayout>(R.id.lySecondSlot).setOnClickListener {
            requireView().findViewById<MaterialRadioButton>(R.id.radioFirstSlot).isChecked = false
            requireView().findViewById<MaterialRadioButton>(R.id.radioOSecondSlot).isChecked = true
            if (slotCount == 2) {
                slotSelected = resources.getString(R.string.second_slot)
            }
            handleTimeSlotSelection()
        }

        // Any date tap refetches slots, which resets the slot rows and disables confirm until a
        // slot is tapped again.
        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)
            .onClick = (object : OnClick<CalendarDataModel> {
                override fun onClick(dataModel: CalendarDataModel, pos: Int, tag: String) {
                    fetchTimeSlot()
                }
            })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        handleData()

        // The calendar opens seven days ahead. The same Calendar is then moved one more year, so
        // the end is one year after the start, not one year after today: from day D the range is
        // D+7 through D+7 plus one year.
        val today = Calendar.getInstance()

        today.add(Calendar.DAY_OF_YEAR, 7)
        val nextWeek = today.time

        today.add(Calendar.YEAR, 1)
        val nextYear = today.time

        // Both limits are given to the calendar as strings in the date_format pattern.
        val sdf = SimpleDateFormat(resources.getString(R.string.date_format))

        val nextWeekFormatted = sdf.format(nextWeek)
        val nextYearForMated = sdf.format(nextYear)

        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)
            .setStartDate(nextWeekFormatted)

        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)
            .setEndDate(nextYearForMated)
        requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar).refreshCalendar()
    }

    /**
     * Reads views through requireView, so it must run after the view exists; onActivityCreated
     * calls it.
     */
    private fun handleData() {
        if (StringUtil.isEqual(
                telverenPreference.getString("COUNTRY"),
                resources.getString(R.string.germany)
            )
        ) {
            requireView().findViewById<RelativeLayout>(R.id.container_with_dotted_border)
                .visibility = View.VISIBLE
        }
        bookingData = arguments?.getParcelable("COLLECT_DATA")
        requireView().findViewById<AppCompatTextView>(R.id.textViewServiceType).text =
            bookingData?.serviceName
        // Throws if the argument is missing or has no parentService.
        parentId = bookingData?.parentService!!
        // The price text is the currency string followed by transactionCost as text.
        requireView().findViewById<AppCompatTextView>(R.id.textViewPrice).text =
            resources.getString(
                R.string.currency
            ) + bookingData?.transactionCost.toString()
        requireView().findViewById<AppCompatTextView>(R.id.textViewOrderAddress).text =
            bookingData?.jobAddress
    }

    /**
     * Enables confirm and switches it to the normal background; fetchTimeSlot reverses both.
     */
    private fun handleTimeSlotSelection() {
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
            .setBackgroundResource(R.drawable.button_bg)
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
        isTimeSlotAdded = true
    }

    private fun handleConfirm(date: String, time: String) {
        // The busy indicator stays up until the collection observer receives SUCCESS or ERROR;
        // LOADING leaves it showing.
        showBusyProgress()
        dateTimeItem = DateTimeItem(time, date)
        val sdf = SimpleDateFormat(resources.getString(R.string.date_format_input))
        // Only the part of the slot before the first '-' is used. A slot of '09:00-12:00' gives
        // date + ' 09:00', which must fit the date_format_input pattern.
        val date = sdf.parse(date + " " + time.split("-")[0])
        collectionDate = date!!.time

        val collectDocImages = ArrayList<FileInfoItem>()
        if (!documentsPathMap.isEmpty()) {
            for ((_, value) in documentsPathMap) {
                collectDocImages.add(FileInfoItem(value, "image/*"))
            }
        }
        // Each confirm observes the LiveData returned by that call, scoped to the view lifecycle.
        dashBoardViewModel.collectionRequest(
            bookingData?.jobId!!,
            collectionDate,
            collectDocImages
        ).observe(viewLifecycleOwner, collectionRequestExistObserver())
    }

    /**
     * LOADING only logs. Both the success and the error path clear the busy progress shown by
     * handleConfirm.
     */
    private fun collectionRequestExistObserver(): Observer<Resource<CollectionResponse>> =
        Observer {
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

    /**
     * The description is force-unwrapped, shown, and then the screen navigates back.
     */
    private fun collectionRequestResponse(data: CollectionResponse) {
        hideBusyProgress()
        showMessage(data.description!!)
        handleBackPress()
    }

    private fun handleError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    /**
     * Time Slot section
     */
    private fun fetchTimeSlot() {
        // Puts the slot area into a loading state: the spinner shows, the rows and the no-slots
        // text are hidden, both radios are cleared and confirm is disabled, so a slot from a
        // previous date cannot be confirmed.
        view?.let {
            requireView().findViewById<ProgressBar>(R.id.progressCircular).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.textViewNoSlots).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.lySecondSlot).visibility = View.INVISIBLE
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm)
                .setBackgroundResource(R.drawable.button_bg_fade)
            requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = false

            requireView().findViewById<MaterialRadioButton>(R.id.radioFirstSlot).isChecked = false
            requireView().findViewById<MaterialRadioButton>(R.id.radioOSecondSlot).isChecked = false
        }
        // The slot query runs from now until the selected date, and both bounds are sent as
        // epoch-millisecond strings.
        val startDate = System.currentTimeMillis()
        if (requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar) != null) {
            if (requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar).selectedDate != null) {
                Timber.d("timeslot${requireView().findViewById<TelverenCalendarView>(R.id.telverenCalendar)?.selectedDate?.time!!}")
                val sdfDate = SimpleDateFormat(resources.getString(R.string.date_format))
                // The selected date is formatted by CalendarUtils.getDate and parsed again with
                // date_format, so endDate keeps only what that pattern holds.
                val endDate =
                    sdfDate.parse(
                        CalendarUtils.getDate(
                            requireView().findViewById<TelverenCalendarView>(
                                R.id.telverenCalendar
                            )?.selectedDate?.time!!
                        )
                    )?.time

                // Slots are looked up for the USER_ID stored in preferences.
                jobFlowViewModel.fetchTimeSlots(
                    startDate.toString(),
                    endDate.toString(),
                    telverenPreference.getString("USER_ID")
                )
                    .observe(viewLifecycleOwner, getTimeSlotExistObserver())
            }
        }
    }

    /**
     * On ERROR the slot spinner is hidden before the shared handler runs, because handleError only
     * clears the busy progress.
     */
    private fun getTimeSlotExistObserver(): Observer<Resource<TimeSlotResponse>> =
        Observer {

            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleTimeSlotResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    requireView().findViewById<ProgressBar>(R.id.progressCircular).visibility =
                        View.GONE
                    handleError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
            }
        }

    private fun handleTimeSlotResponse(data: TimeSlotResponse) {
        Timber.d("time slots" + data.timeSlotResult?.timeSlots)
        requireView().findViewById<ProgressBar>(R.id.progressCircular).visibility = View.GONE
        // The layout has two rows, so only counts 0, 1 and 2 change the UI. Any other count, or a
        // null list, leaves both rows hidden as fetchTimeSlot set them.
        slotCount = data.timeSlotResult?.timeSlots?.size

        when (slotCount) {
            0 -> {
                requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).visibility =
                    View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.lySecondSlot).visibility =
                    View.INVISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewNoSlots).visibility =
                    View.VISIBLE
            }

            // With one slot, slotSelected is taken from the shown text right away, so tapping the
            // row only needs to enable confirm.
            1 -> {
                requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lySecondSlot).visibility =
                    View.INVISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewFirstSlot).text =
                    data.timeSlotResult?.timeSlots!![0].timeSlot
                slotSelected =
                    requireView().findViewById<AppCompatTextView>(R.id.textViewFirstSlot).text.toString()
            }

            // With two slots, slotSelected is left for the row tap to set.
            2 -> {
                requireView().findViewById<LinearLayout>(R.id.lyFirstSlot).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lySecondSlot).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.textViewFirstSlot).text =
                    data.timeSlotResult?.timeSlots!![0].timeSlot
                requireView().findViewById<AppCompatTextView>(R.id.textViewSecondSlot).text =
                    data.timeSlotResult?.timeSlots!![1].timeSlot
            }
        }
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    /**
     * Only resultCode is checked, so any result reaching this fragment is handled as an image
     * pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                //Image Uri will not be null for RESULT_OK
                val fileUri = data?.data!!

                Glide.with(requireView().findViewById<AppCompatImageView>(R.id.Img_skip_image).context)
                    .load(fileUri)
                    .into(requireView().findViewById<AppCompatImageView>(R.id.Img_skip_image))

                // Stored under the fixed key image, so a new pick replaces the previous one and at
                // most one image is sent. If no real path is found, the preview still shows but
                // nothing is stored.
                FileUriUtils.getRealPath(requireContext(), fileUri)?.let { filePath ->
                    documentsPathMap["image"] = filePath
                }

            }
            ImagePicker.RESULT_ERROR -> {
                Toast.makeText(requireContext(), ImagePicker.getError(data), Toast.LENGTH_SHORT)
                    .show()
            }
            else -> {
                // Any result code other than OK or the picker's error code is reported as
                // cancelled.
                Toast.makeText(requireContext(), "Task Cancelled", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Started from this fragment, so the picked image comes back through this fragment's
     * onActivityResult.
     */
    private fun pickImage() {
        ImagePicker.with(this)
            .crop()                    //Crop image(Optional)
            .compress(1024)            //Final image size will be less than 1 MB(Optional)
            .maxResultSize(
                1080,
                1080
            )    //Final image resolution will be less than 1080 x 1080(Optional)
            .start()
    }

    override fun getAnimDuration(): Long {
        return 300
    }

}
