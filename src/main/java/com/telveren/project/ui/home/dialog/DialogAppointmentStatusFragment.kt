/*
 * Offers a list of appointment statuses, built from a string-array resource, and reports the one
 * the user confirms. The list is shared by reference with a FilterAdapter. Row taps come back
 * through the adapter's callback into handleItemSelection, which moves the single selection flag
 * and enables the confirm button. Confirm then sends the chosen item to serviceSelectionListener
 * and closes the dialog.
 */
package com.telveren.project.ui.home.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.models.user.AppointmentTypeItem
import com.telveren.project.ui.orderflow.adapter.FilterAdapter
import com.telveren.project.utils.StringUtil

class DialogAppointmentStatusFragment : DialogFragment() {
    /**
     * This same list instance is given to filterAdapter, so it is refilled in place rather than
     * replaced.
     */
    private val serviceDialogList = mutableListOf<AppointmentTypeItem>()
    private var selectedType: AppointmentTypeItem? = null
    private var selectedItem = ""
    var serviceSelectionListener: OnClick<BaseModel>? = null
    private var dataModelSelected: BaseModel? = null

    /**
     * Built during construction, so the adapter holds serviceDialogList from the start. Only
     * AppointmentTypeItem taps are handled.
     */
    private val filterAdapter = FilterAdapter(
        serviceDialogList,
        object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                when (dataModel) {
                    is AppointmentTypeItem -> {
                        dataModelSelected = dataModel
                        selectedItem = (dataModel).id.toString()
                        handleItemSelection(dataModel)
                    }
                }
            }
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, android.R.style.ThemeOverlay_Material_Dialog_Alert)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            // selectedType is only set in handleItemSelection, so this relies on at least one row
            // having been tapped first.
            serviceSelectionListener?.onClick(selectedType!!, 0, "")
            dismiss()
        }
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).adapter =
            filterAdapter
        // Runs after the adapter is attached, so its notify call redraws the freshly filled list.
        handleData()
        requireView().findViewById<AppCompatTextView>(R.id.textViewListHeading).text =
            resources.getString(R.string.select_service_status)
    }

    private fun handleItemSelection(dataModel: AppointmentTypeItem) {
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.button_bg
            )
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true
        // Ids are compared by their string form. When nothing is selected yet, the right side is
        // the string "null". Tapping the already selected row changes nothing.
        if (!StringUtil.isEqual(dataModel.id.toString(), selectedType?.id.toString())) {
            // This clears the old flag before setting the new one, so at most one item shows as
            // selected.
            selectedType?.selectionStatus = false
            dataModel.selectionStatus = true
            selectedType = dataModel
            filterAdapter.notifyDataSetChanged()
        }
    }

    private fun handleData() {
        // Clearing first keeps the entries from doubling if the view is created again for the same
        // fragment instance.
        serviceDialogList.clear()
        for ((index, value) in resources.getStringArray(R.array.appointment_types).withIndex()) {
            // Ids start at 1, so an array of three statuses gives ids 1, 2 and 3, and all start
            // unselected.
            serviceDialogList.add(
                AppointmentTypeItem(
                    value,
                    index + 1,
                    false
                )
            )
        }
        filterAdapter.notifyDataSetChanged()
    }
}
