/*
 * Shows a credit account's transactions in a RecyclerView and loads them again when the user picks
 * a filter. The fragment fills transactionsList, which is also given to WalletMenuAdapter. The
 * observer either replaces the list's contents on success or empties them on error, then asks the
 * adapter to redraw. The first load passes zero for all three fetch arguments. A filter choice
 * from FragmentFilter decides which argument carries the chosen type.
 */
package com.telveren.project.ui.sidemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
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

class CreditTransactionsFragment : BaseChildFragment() {

    /**
     * The list starts with a single PaginationModel, which stays until the first success or error
     * clears the list.
     */
    private val transactionsList = arrayListOf<BaseModel>().apply {
        add(PaginationModel("", ""))
    }

    private val jobFlowViewModel: JobFlowViewModel by viewModel()

    /**
     * The adapter gets transactionsList; item clicks are ignored.
     */
    private val walletAdapter = WalletMenuAdapter(transactionsList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            // do nothing
        }
    })

    override fun getAnimDuration(): Long
        = 300
    override fun getAnimTypes(): AnimTypes
        = AnimTypes.FADED_IN_FADE_OUT

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wallet_transactions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        view.findViewById<AppCompatTextView>(R.id.textViewHeader).text =
            resources.getString(R.string.credit)
        view.findViewById<AppCompatTextView>(R.id.textViewTransactions).text =
            resources.getText(R.string.credit_account_transactions)
        // The first fetch passes zero for every filter argument. The observer is bound to
        // viewLifecycleOwner, so it stops receiving updates when the view is destroyed.
        jobFlowViewModel.fetchCreditTransactions(0, 0, 0).observe(viewLifecycleOwner,
            getCreditTransactionsObserver()
        )
        view.findViewById<AppCompatImageView>(R.id.imageViewFilter).setOnClickListener {
            handleFilter()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The layout manager and adapter are attached here, after onViewCreated has already
        // started the fetch.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTransactions).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTransactions).adapter = walletAdapter
    }

    /**
     * Each call builds a new observer. SUCCESS and ERROR use !!, so a null data or message throws
     * a NullPointerException; LOADING only logs.
     */
    private fun getCreditTransactionsObserver(): Observer<Resource<List<BaseModel>>> = Observer {
        when (it.status) {
            RequestStatus.SUCCESS -> handleSuccess(it.data!!)
            RequestStatus.ERROR -> handleError(it.message!!)
            RequestStatus.LOADING -> Timber.d("Loading State")
        }
    }

    /**
     * The chosen filterType decides which argument gets the type: 1 sets the first, 3 the second
     * and 2 the third, with zeros elsewhere. For example, filterType 2 with type 5 calls
     * fetchCreditTransactions(0, 0, 5). Any other filterType, or a selection that is not a
     * FilterRadioItem, starts no fetch.
     */
    private fun handleFilter() {
        val filter = FragmentFilter()
        filter.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {
                when (dataModel) {
                    is FilterRadioItem -> {
                        when (dataModel.filterType) {
                            // type!! throws if the chosen item has a null type.
                            1 -> jobFlowViewModel.fetchCreditTransactions(dataModel.type!!, 0, 0)
                                .observe(viewLifecycleOwner, getCreditTransactionsObserver())
                            2 -> jobFlowViewModel.fetchCreditTransactions(0, 0, dataModel.type!!)
                                .observe(viewLifecycleOwner, getCreditTransactionsObserver())
                            3 -> jobFlowViewModel.fetchCreditTransactions(0, dataModel.type!!, 0)
                                .observe(viewLifecycleOwner, getCreditTransactionsObserver())
                        }
                    }
                }
            }
        })
        // The filter screen opens only when the host is TelverenHomeActivity; under any other
        // activity the tap does nothing.
        if (this@CreditTransactionsFragment.activity is TelverenHomeActivity)
            (this@CreditTransactionsFragment.activity as TelverenHomeActivity).addFragment(
                filter,
                FragmentFilter::class.java.simpleName,
                true
            )
    }

    /**
     * The whole list is replaced, so the initial PaginationModel is dropped as well.
     */
    private fun handleSuccess(item: List<BaseModel>) {
        transactionsList.clear()
        transactionsList.addAll(item)
        walletAdapter.notifyDataSetChanged()
    }

    /**
     * The list is emptied before the message is shown, so rows from an earlier result do not stay
     * on screen.
     */
    private fun handleError(item: String) {
        transactionsList.clear()
        walletAdapter.notifyDataSetChanged()
        showError(item)
    }
}
