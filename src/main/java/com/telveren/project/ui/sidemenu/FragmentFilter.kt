/*
 * Shows a filter screen with three tabs in radioGroupOrder (date, balance, type), each of which
 * clears and refills the shared filterItemList with FilterRadioItem rows and refreshes
 * filterAdapter, which holds that same list. Tapping a row records it in dataModelSelected and
 * marks it through handleItemSelection, which also enables the confirm and reset buttons. Confirm
 * hands the recorded row to the listener given through setSelectionListener, then calls the
 * activity's back press. The type tab takes its rows from service names in a DashBoardViewModel
 * shared with the hosting activity, and waits for that data while it is still loading.
 */
package com.telveren.project.ui.sidemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.FilterRadioItem
import com.telveren.project.models.response.ServicesItem
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import com.telveren.project.ui.sidemenu.adapter.TransactionFilterAdapter
import com.telveren.project.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_filter.*
import org.koin.android.viewmodel.ext.android.getSharedViewModel

class FragmentFilter : BaseChildFragment() {


    /**
     * The owner is the hosting activity, so this resolves the activity-scoped instance rather than
     * one tied to this fragment; being lazy, it is first resolved inside handleType.
     */
    private val dashBoardViewModel by lazy {
        getSharedViewModel<DashBoardViewModel>(
            owner = { org.koin.android.viewmodel.ViewModelOwner.from(this.activity as ViewModelStoreOwner) }
        )
    }

    /**
     * Passed to the adapter by reference; every tab handler refills this list in place and then
     * notifies, so the adapter is never given a new list.
     */
    private val filterItemList = arrayListOf<BaseModel>()
    private var selectedItem = ""
    private var selectedType: FilterRadioItem? = null
    private var selectionListener: SelectionListner<BaseModel>? = null
    private var dataModelSelected: BaseModel? = null


    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300
    }

    /**
     * Created with the fragment, before any view exists; rows that are not FilterRadioItem are
     * ignored by the click callback.
     */
    private val filterAdapter = TransactionFilterAdapter(filterItemList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, position: Int, tag: String) {
            if (dataModel is FilterRadioItem) {
                dataModelSelected = dataModel
                selectedItem = dataModel.radioText!!
                handleItemSelection(dataModel)
            }
        }
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_filter, container, false)
    }

    /**
     * The checked-change listener fires only when the checked button changes, so the date rows for
     * the first view are filled directly by the handleDate call below.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imageViewBack.setOnClickListener { handleBackPress() }
        buttonConfirm.setOnClickListener { handleConfirm() }
        buttonReset.setOnClickListener { handleReset() }
        handleDate()
        radioGroupOrder.setOnCheckedChangeListener { _, optionSelected ->
            when (optionSelected) {
                R.id.radioTabButtonBalance -> handleBalance()
                R.id.radioTabButtonDate -> handleDate()
                R.id.radioTabButtonType -> handleType()
            }
        }

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is attached here, after onViewCreated has already filled the list with date
        // rows, so those rows show as soon as it is attached.
        recyclerViewFilter.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerViewFilter.adapter = filterAdapter
    }

    private fun handleDate() {
        val dateFilterList = resources.getStringArray(R.array.filter_date_titles)
        filterItemList.clear()
        // Each title gets its array index plus one and the date tab tag 1; for example, the third
        // title becomes FilterRadioItem(title, 3, 1).
        dateFilterList.indices.forEach { filterItemList.add(FilterRadioItem(dateFilterList[it], it + 1, 1)) }
        filterAdapter.notifyDataSetChanged()
    }

    private fun handleBalance() {
        val balanceFilterList = resources.getStringArray(R.array.filter_balance_titles)
        filterItemList.clear()
        balanceFilterList.indices.forEach { filterItemList.add(FilterRadioItem(balanceFilterList[it], it + 1, 2)) }
        filterAdapter.notifyDataSetChanged()
    }

    private fun handleItemSelection(dataModel: FilterRadioItem) {
        // Switches both buttons to the active background and enables them; handleReset restores
        // the faded background and disables them.
        buttonReset.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_bg)
        buttonConfirm.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_bg)
        buttonConfirm.isEnabled = true
        buttonReset.isEnabled = true


        // Compared by identity, so tapping the item already marked changes nothing. The previous
        // item is unmarked before the new one is marked, which keeps at most one item shown as
        // selected.
        if (dataModel !== selectedType) {
            selectedType?.selectionStatus = false
            dataModel.selectionStatus = true
            selectedType = dataModel
            filterAdapter.notifyDataSetChanged()
        }
    }

    private fun handleType() {
        // Reads the current value. While LOADING, the progress is shown and the list is filled once
        // loading ends, if the type tab is still selected. A null value matches no branch and leaves the
        // list unchanged.
        if (dashBoardViewModel.servicesLiveData.value?.status == RequestStatus.ERROR) {
            hideBusyProgress()
            showError(RequestStatus.ERROR.name)
        } else if (dashBoardViewModel.servicesLiveData.value?.status == RequestStatus.LOADING) {
            showBusyProgress()
            // Clearing earlier observers first means repeated taps on the type tab during loading
            // leave one observer, not several that would each call handleType again.
            dashBoardViewModel.servicesLiveData.removeObservers(viewLifecycleOwner)
            dashBoardViewModel.servicesLiveData.observe(viewLifecycleOwner, Observer {
                // Any status other than LOADING, including a null value, detaches the observer and
                // hides the progress, so the wait ends after the first finished result.
                if (it?.status != RequestStatus.LOADING) {
                    dashBoardViewModel.servicesLiveData.removeObservers(viewLifecycleOwner)
                    hideBusyProgress()
                    // Runs again only if the type tab is still checked, and then follows whatever
                    // branch the new status selects.
                    if (radioGroupOrder.checkedRadioButtonId == R.id.radioTabButtonType) handleType()
                }
            })
        } else if (dashBoardViewModel.servicesLiveData.value?.status == RequestStatus.SUCCESS) {
            hideBusyProgress()
            val servicesList = arrayListOf<ServicesItem>()
            // Each non-null assertion requires the SUCCESS value to carry data and a services
            // list.
            servicesList.addAll(dashBoardViewModel.servicesLiveData.value!!.data!!.servicesList!!)
            filterItemList.clear()
            // Items of every tab are numbered from 1 (first service 1, second 2); 0 means no
            // filter. The third argument tags the tab: 1 date, 2 balance, 3 type.
            servicesList.indices.forEach { filterItemList.add(FilterRadioItem(servicesList[it].name, it + 1, 3)) }
            filterAdapter.notifyDataSetChanged()
        }
    }

    private fun handleReset() {
        // Only the selection flags are cleared; the rows of the current tab stay in the list.
        filterItemList.forEach { baseModel -> if (baseModel is FilterRadioItem) baseModel.selectionStatus = false }
        selectedType = null
        filterAdapter.notifyDataSetChanged()
        buttonReset.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_bg_fade)
        buttonConfirm.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_bg_fade)
        buttonConfirm.isEnabled = false
        buttonReset.isEnabled = false
    }

    private fun handleConfirm() {
        // Confirm is enabled only by handleItemSelection, which runs after the click callback has
        // set dataModelSelected; "Filter" is passed as the tag.
        selectionListener?.onSelect(dataModelSelected!!, "Filter")
        activity?.onBackPressed()
    }

    /**
     * If no listener is set, confirm still closes the screen but reports nothing.
     */
    fun setSelectionListener(selectionListener: SelectionListner<BaseModel>) {
        this.selectionListener = selectionListener
    }
}
