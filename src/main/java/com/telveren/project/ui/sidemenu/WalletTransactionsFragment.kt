/*
 * Shows the wallet transaction list and lets the user narrow it through a filter screen.
 * onViewCreated requests transactions with all three filter arguments at 0 and wires the back and
 * filter buttons. onActivityCreated then attaches walletAdapter to the RecyclerView. Every
 * response goes through walletTransactionsObserver, whether it comes from the first load or from a
 * filter choice. The observer replaces transactionsList in place on success or empties it on
 * error. handleFilter registers a selection listener on a FragmentFilter before pushing it, and
 * the chosen filter starts a new fetch.
 */
package com.telveren.project.ui.sidemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.base.SelectionListner
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.FilterRadioItem
import com.telveren.project.models.PaginationModel
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.sidemenu.adapter.WalletMenuAdapter

import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

class WalletTransactionsFragment : BaseChildFragment() {


    /**
     * Shared by reference with walletAdapter; it holds one PaginationModel until the first
     * response replaces its contents.
     */
    private val transactionsList = ArrayList<BaseModel>()
    private val jobFlowViewModel: JobFlowViewModel by viewModel()

    init {
        transactionsList.add(PaginationModel("", ""))
    }

    private val walletAdapter = WalletMenuAdapter(transactionsList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            // Transaction rows have no click action.
        }
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallet_transactions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener { handleBackPress() }
        // All three arguments are 0 on first load; handleFilter fills exactly one of them from the
        // chosen filter.
        jobFlowViewModel.fetchWalletTransactions(0, 0, 0).observe(viewLifecycleOwner, walletTransactionsObserver)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewFilter).setOnClickListener { handleFilter() }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTransactions).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTransactions).adapter = walletAdapter
    }

    /**
     * A new Observer is built on each access, so each fetch gets its own. ERROR and SUCCESS need a
     * non-null message or data, or the !! throws.
     */
    private val walletTransactionsObserver: Observer<Resource<List<BaseModel>>>
        get() = Observer { resource ->
            when (resource.status) {
                RequestStatus.ERROR -> {
                    with(resource) { handleError(message!!) }
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                RequestStatus.SUCCESS -> {
                    with(resource) { handleSuccess(data!!) }
                }
            }

        }

    private fun handleFilter() {
        var fragmentFilter = FragmentFilter()
        fragmentFilter.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {
                if (dataModel is FilterRadioItem) {
                    // filterType picks which argument carries dataModel.type, and the other two
                    // stay 0: type 1 fills the first, 2 the third and 3 the second. For example,
                    // filterType 2 with type 5 calls fetchWalletTransactions(0, 0, 5). Any other
                    // filterType, or a selection that is not a FilterRadioItem, starts no fetch,
                    // and a null type throws.
                    when (dataModel.filterType) {
                        1 -> {
                            jobFlowViewModel.fetchWalletTransactions(dataModel.type!!, 0, 0).observe(viewLifecycleOwner, walletTransactionsObserver)
                        }
                        2 -> {
                            jobFlowViewModel.fetchWalletTransactions(0, 0, dataModel.type!!).observe(viewLifecycleOwner, walletTransactionsObserver)
                        }
                        3 -> {
                            jobFlowViewModel.fetchWalletTransactions(0, dataModel.type!!, 0).observe(viewLifecycleOwner, walletTransactionsObserver)
                        }
                    }
                }
            }

        })
        // The listener is set before the filter is shown; outside TelverenHomeActivity the filter
        // never opens.
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(fragmentFilter, "FragmentFilter", true)
        }
    }

    /**
     * Replaces the whole list with the response rows, so response order is display order and an
     * empty response shows no rows.
     */
    private fun handleSuccess(data: List<BaseModel>) {
        transactionsList.clear()
        transactionsList.addAll(data)
        walletAdapter.notifyDataSetChanged()
    }

    /**
     * Clears rows from an earlier load, so results of a previous filter do not stay visible while
     * the error shows.
     */
    private fun handleError(message: String) {
        transactionsList.clear()
        walletAdapter.notifyDataSetChanged()
        showError(message)
    }

    override fun getAnimDuration(): Long {
        return 300L
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }
}
