/*
 * Shows the wallet home screen as one list: a balance row plus menu rows that open other screens.
 * onViewCreated starts the balance fetch, and onActivityCreated attaches the adapter to the
 * RecyclerView. The observer then rebuilds menuItemList on success or empties it on error; the
 * adapter holds that same list. A tap reaches the anonymous OnClick, which picks the next fragment
 * by row type and tag and pushes it through the home activity. onDidLoad refreshes the balance row
 * from a stored preference value.
 */
package com.telveren.project.ui.sidemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.MenuItem
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.response.GetWalletBalance
import com.telveren.project.models.response.GetWalletResponse
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.orderflow.CardListFragment
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.sidemenu.adapter.WalletMenuAdapter
import com.telveren.project.utils.StringUtil

import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel

import timber.log.Timber

class WalletHomeFragment : BaseChildFragment() {

    /**
     * Backing list owned by this fragment and shared by reference with sideMenuAdapter; each
     * change is made in place and followed by notifyDataSetChanged.
     */
    private val menuItemList = ArrayList<BaseModel>()
    private val jobFlowViewModel: JobFlowViewModel by viewModel()
    private val telverenPreference: TelverenPreference by inject()

    /**
     * Until the first response arrives, the list holds a single PaginationModel entry;
     * handleSuccess and handleError both clear it.
     */
    init {
        menuItemList.add(PaginationModel("", ""))
    }

    private val sideMenuAdapter = WalletMenuAdapter(menuItemList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            // The row type chooses the branch and the tag chooses the action; a MenuItem with
            // another tag, or a balance row with a tag other than ADD FUNDS, does nothing.
            when (dataModel) {
                is MenuItem -> {
                    when {
                        StringUtil.isEqual("Payment cards", tag) -> {
                            changeScreen(CardListFragment())
                        }
                        StringUtil.isEqual("VIEW ALL TRANSACTIONS", tag) -> {
                            changeScreen(WalletTransactionsFragment())
                        }
                    }
                }
                is GetWalletBalance -> {
                    if (StringUtil.isEqual("ADD FUNDS", tag)) {
                        changeScreen(RechargeWalletFragment())
                    }
                }
            }
        }
    })

    private fun changeScreen(baseFragment: BaseFragment) {
        // Outside TelverenHomeActivity the tap is ignored. The simple class name serves as the
        // fragment tag.
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(baseFragment, baseFragment.javaClass.simpleName, true)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wallet_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener { handleBackPress() }
        requireView().findViewById<ConstraintLayout>(R.id.constraintContainer).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewWallet).visibility = View.VISIBLE
        jobFlowViewModel.fetchWalletBalance().observe(viewLifecycleOwner, walletBalanceExistObserver)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewWallet).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewWallet).adapter = sideMenuAdapter
    }

    /**
     * The getter builds a new Observer on each access. ERROR and SUCCESS expect the Resource to
     * carry a non-null message or data, or the !! throws; LOADING only logs.
     */
    private val walletBalanceExistObserver: Observer<Resource<GetWalletResponse>>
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

    /**
     * Rebuilds the list in a fixed order: balance row, divider, then one MenuItem per entry of
     * R.array.wallet_titles. Titles and icons pair by index, so two titles give four items, the
     * first title getting payment_cards and the second view_transactions; the array must not be
     * longer than the icons.
     */
    private fun handleSuccess(data: GetWalletResponse) {
        menuItemList.clear()
        val getWalletBalance = GetWalletBalance(data.getWalletBalance?.balance)
        menuItemList.add(getWalletBalance)
        menuItemList.add(RecyclerViewDividerModel("", ""))
        val titles = resources.getStringArray(R.array.wallet_titles)
        val icons = intArrayOf(R.drawable.payment_cards, R.drawable.view_transactions)
        for (i in titles.indices) {
            val menuItem = MenuItem(icons[i], titles[i])
            menuItemList.add(menuItem)
        }
        sideMenuAdapter.notifyDataSetChanged()
    }

    /**
     * Drops every row, the initial PaginationModel included, so the list is empty while the error
     * shows.
     */
    private fun handleError(message: String) {
        menuItemList.clear()
        sideMenuAdapter.notifyDataSetChanged()
        showError(message)
    }

    override fun getAnimDuration(): Long {
        return 300L
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    /**
     * Overwrites the balance of any GetWalletBalance row with the WALLET_BALANCE preference
     * string; before a successful response the list has no such row and nothing changes.
     */
    override fun onDidLoad() {
        super.onDidLoad()
        for (item in menuItemList) {
            if (item is GetWalletBalance) {
                item.balance = telverenPreference.getString("WALLET_BALANCE")
                sideMenuAdapter.notifyDataSetChanged()
            }
        }
    }
}
