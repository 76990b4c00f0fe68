/*
 * Shows a picker dialog of service types read from the activity-scoped DashBoardViewModel, lets
 * the user mark one, and passes it to serviceSelectionListener on Confirm. onViewCreated attaches
 * filterAdapter to serviceDialogList, which it shares by reference, and observes servicesLiveData
 * for the view's lifetime. Each emission goes to handleDataFromViewModel, which toggles the busy
 * indicator and, on success, rebuilds the list with an "All" row in front. Taps flow from the
 * adapter's OnClick into handleItemSelection, which moves the selectionStatus flag and enables
 * Confirm.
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.models.response.ServicesItem
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.orderflow.adapter.FilterAdapter
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UiUtils
import org.koin.android.viewmodel.ext.android.sharedViewModel

class DialogServiceListFragment : DialogFragment() {
    private var selectedType: ServicesItem? = null

    private var dataModelSelected: BaseModel? = null

    /**
     * Koin's sharedViewModel returns the instance held by the host activity rather than one owned
     * by this dialog.
     */
    private val dashBoardViewModel : DashBoardViewModel by sharedViewModel()

    var serviceSelectionListener: OnClick<BaseModel>? = null

    /**
     * Declared above filterAdapter so that it exists when the adapter's initializer receives it.
     */
    private val serviceDialogList: ArrayList<ServicesItem> = arrayListOf()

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

        // A recreated view starts with an empty list, and the observer below refills it.
        serviceDialogList.clear()

        // The list is filled from the current value and again on each later status change.
        dashBoardViewModel.servicesLiveData.observe(viewLifecycleOwner, Observer { handleDataFromViewModel() })


        requireView().findViewById<AppCompatTextView>(R.id.textViewListHeading).text =
            resources.getString(R.string.select_service_type)


    }



    /**
     * Created when the fragment is constructed; only ServicesItem taps are acted on.
     */
    private val filterAdapter = FilterAdapter(serviceDialogList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            if (dataModel is ServicesItem) {
                dataModelSelected = dataModel
                selectedItem = "${dataModel.id}"
                handleItemSelection(dataModel)
            }

        }

    })

    private fun handleItemSelection(dataModel: ServicesItem) {

        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).background =
            ContextCompat.getDrawable(requireContext(), R.drawable.button_bg)
        requireView().findViewById<AppCompatButton>(R.id.buttonConfirm).isEnabled = true

        // Acts only when the tapped id differs from the marked one. With nothing marked, the right
        // side reads "null", so any first tap selects.
        if (!StringUtil.isEqual("${dataModel.id}", "${this.selectedType?.id}")) {
            selectedType?.selectionStatus = false
            dataModel.selectionStatus = true
            this.selectedType = dataModel
            filterAdapter.notifyDataSetChanged()
        }
    }



    private fun handleDataFromViewModel() {
        // A null value, or any status besides these three, falls through to the empty else branch
        // and leaves the list and indicator unchanged.
        when (dashBoardViewModel.servicesLiveData.value?.status) {

            RequestStatus.ERROR -> {
                UiUtils.hideBusyProgress()
            }

            RequestStatus.LOADING -> {
                UiUtils.showBusyProgress(requireContext())
            }


            RequestStatus.SUCCESS -> {

                UiUtils.hideBusyProgress()

                // SUCCESS is expected to carry data with a non-null servicesList; if either is
                // null, the !! calls throw.
                dashBoardViewModel.servicesLiveData.value!!.data.apply {
                    this!!.servicesList!!.apply {
                        forEach {
                            // The items belong to the view model's value and outlive this dialog's
                            // view, so marks left from an earlier pass are cleared before display.
                            it.selectionStatus = false
                        }
                        // Leading "All" entry ahead of the loaded services
                        serviceDialogList.clear()
                        // With 3 loaded services the list ends with 4 rows, with the constructed
                        // entry first, built from an empty string, the localized all label and 0.
                        serviceDialogList.add(ServicesItem("", resources.getString(R.string.all), 0))
                        serviceDialogList.addAll(this)
                        filterAdapter.notifyDataSetChanged()

                    }
                }
            }

            else -> {
            }
        }
    }


}
