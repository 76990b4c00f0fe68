/*
 * Shows a picker dialog listing the SubServicesItem entries passed in the "service_item" argument,
 * lets the user mark one, and passes the marked item to serviceSelectionListener when Confirm is
 * pressed. dialogList is the same ArrayList object that filterAdapter renders, so onViewCreated
 * fills it and then notifies the adapter. Taps come back through the adapter's OnClick into
 * handleItemSelection, which moves the selectionStatus flag and enables Confirm.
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
import com.telveren.project.models.response.SubServicesItem
import com.telveren.project.ui.orderflow.adapter.FilterAdapter
import com.telveren.project.utils.StringUtil

class DialogListFragment : DialogFragment()  {

    /**
     * Currently marked item; it is passed to the listener on Confirm, and its selectionStatus is
     * cleared when another item is tapped.
     */
    private var selectedType: SubServicesItem? = null

    private var dataModelSelected: BaseModel? = null

    var serviceSelectionListener: OnClick<BaseModel>? = null

    /**
     * Declared above filterAdapter so that it already exists when the adapter's initializer
     * receives it.
     */
    private val dialogList: ArrayList<BaseModel> = arrayListOf()

    private var selectedItem: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.ThemeOverlay_Material_Dialog_Alert)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).setOnClickListener {
            serviceSelectionListener?.onClick(this.selectedType!!, 0, "")
            dismiss()
        }

        val manager: RecyclerView.LayoutManager = LinearLayoutManager(context)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.recyclerViewFilter).adapter = filterAdapter

        // onViewCreated runs again when the view is recreated while this fragment and its list
        // remain, so clearing first stops entries from doubling.
        dialogList.clear()

        arguments?.let {

            it.getParcelableArrayList<SubServicesItem>("service_item")?.let { items ->
                dialogList.addAll(items)
            }
            // Runs only when arguments exist; with none, the list stays empty.
            filterAdapter.notifyDataSetChanged()
        }

        requireView().findViewById<AppCompatTextView>(R.id.textViewListHeading).text =
            resources.getString(R.string.choose_new_skip)


    }



    /**
     * Built when the fragment is constructed, so it is ready before onViewCreated attaches it;
     * taps on items that are not SubServicesItem are ignored.
     */
    private val filterAdapter = FilterAdapter(dialogList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            if (dataModel is SubServicesItem) {
                dataModelSelected = dataModel
                selectedItem = "${dataModel.serviceId}"
                handleItemSelection(dataModel)
            }

        }

    })

    private fun handleItemSelection(dataModel: SubServicesItem) {

        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).background =
            ContextCompat.getDrawable(requireContext(), R.drawable.button_bg)
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true

        // With nothing chosen yet, the right side reads "null", so a first tap on serviceId 5
        // compares "5" with "null" and selects it. Tapping the same item again changes nothing,
        // though Confirm stays enabled.
        if (!StringUtil.isEqual("${dataModel.serviceId}", "${this.selectedType?.serviceId}")) {
            selectedType?.selectionStatus = false
            dataModel.selectionStatus = true
            this.selectedType = dataModel
            filterAdapter.notifyDataSetChanged()
        }
    }

}
