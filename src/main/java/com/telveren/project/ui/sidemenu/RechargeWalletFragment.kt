/*
 * Shows a list made of a wallet-balance row followed by the user's saved cards, and lets the user
 * pick one card and pay a recharge amount into the wallet. The card list is fetched through
 * jobFlowViewModel when the view is created, and again when AddCardFragment reports a selection. A
 * successful fetch rebuilds cardList; a failed one empties it and swaps Pay for Add New. Tapping a
 * card stores its id and marks it selected, and Pay sends the GetWalletBalance row's
 * rechargeAmount with that id. A successful recharge writes the new balance into that row and into
 * the "WALLET_BALANCE" preference.
 */
package com.telveren.project.ui.sidemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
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
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.CardList
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.GetWalletBalance
import com.telveren.project.models.response.RechargeWalletResponse
import com.telveren.project.ui.home.AddCardFragment
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.sidemenu.adapter.RechargeWalletAdapter
import com.telveren.project.utils.StringUtil
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class RechargeWalletFragment : BaseChildFragment(){

    private val jobFlowViewModel: JobFlowViewModel by viewModel()
    /**
     * Shared by the adapter and every handler here, so each change to it is followed by
     * notifyDataSetChanged. After a successful fetch, index 0 holds the GetWalletBalance row and
     * the CardList rows follow it.
     */
    private val cardList = ArrayList<BaseModel>()
    private var selectionListener:SelectionListner<BaseModel>? = null
    private val telverenPreference by inject<TelverenPreference>()
    /**
     * Compared by identity in handleCardSelection to find which card's selectionStatus must be
     * cleared.
     */
    private var selectedCard:CardList? = null
    /**
     * Stays "" until a card is tapped; handlePay sends whatever value it holds.
     */
    private var cardId:String = ""
    /**
     * Points at the same object placed at index 0 of cardList, so handlePay and
     * handleCardSelection read the rechargeAmount of the row the adapter shows.
     */
    private var getWalletBalance:GetWalletBalance? = null

    /**
     * Runs before the cardListAdapter initializer below, so the adapter starts with one
     * PaginationModel row until the first card-list response replaces it.
     */
    init{
        cardList.add(PaginationModel("",""))
    }

    /**
     * Only CardList rows react to clicks; the balance row and the placeholder row are ignored.
     * dataModel.id!! throws if a card has no id.
     */
    private val cardListAdapter = RechargeWalletAdapter(cardList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
            if (dataModel is CardList) {
                cardId = dataModel.id!!
                handleCardSelection(dataModel)
            }
        }
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_reacharge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view?.findViewById<AppCompatImageView>(R.id.imageViewBack)!!.setOnClickListener {
            handleBackPress()
        }

        this.view?.findViewById<AppCompatButton>(R.id.buttonPay)!!.setOnClickListener {
            handlePay()
        }

        this.view?.findViewById<AppCompatButton>(R.id.buttonAddNew)!!.setOnClickListener {
            handleAddNew()
        }

        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed.
        jobFlowViewModel.fetchCardList().observe(viewLifecycleOwner, getCardListObserver())

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.view?.findViewById<RecyclerView>(R.id.recyclerViewCardList)!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        this.view?.findViewById<RecyclerView>(R.id.recyclerViewCardList)!!.adapter = cardListAdapter
    }

    /**
     * Each call builds a new Observer, so every fetch gets its own observer.
     */
    private fun getCardListObserver(): Observer<Resource<GetCardListResponse>> {
        return Observer<Resource<GetCardListResponse>> {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleCardListResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading  State")
                }
            }
        }
    }

    /**
     * The balance shown is whatever the preference holds at this moment, not a value from the card
     * response.
     */
    private fun handleCardListResponse(data: GetCardListResponse) {
        this.view?.findViewById<AppCompatButton>(R.id.buttonPay)!!.visibility = View.VISIBLE
        this.view?.findViewById<AppCompatButton>(R.id.buttonAddNew)!!.visibility = View.GONE
        this.view?.findViewById<RecyclerView>(R.id.recyclerViewCardList)!!.visibility = View.VISIBLE
        getWalletBalance = GetWalletBalance(telverenPreference.getString("WALLET_BALANCE"), 1)
        // Clearing the list also drops the PaginationModel placeholder, and the new
        // GetWalletBalance object replaces any earlier one.
        this.cardList.clear()
        this.cardList.add(getWalletBalance!!)
        this.cardList.addAll(data.cardList!!)
        this.cardListAdapter.notifyDataSetChanged()
    }

    /**
     * The list is emptied and hidden, leaving Add New as the only way to load cards again.
     */
    private fun handleError(throwable: String) {
        hideBusyProgress()
        this.cardList.clear()
        this.cardListAdapter.notifyDataSetChanged()
        this.view?.findViewById<AppCompatButton>(R.id.buttonPay)!!.visibility = View.GONE
        this.view?.findViewById<AppCompatButton>(R.id.buttonAddNew)!!.visibility = View.VISIBLE
        this.view?.findViewById<RecyclerView>(R.id.recyclerViewCardList)!!.visibility = View.GONE
        showError(throwable)
    }


    private fun getRechargeWalletExitObserver(): Observer<Resource<RechargeWalletResponse>> {
        return Observer<Resource<RechargeWalletResponse>> {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleRechargeResponse(it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleRechargeError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading  State")
                }
            }
        }
    }

    /**
     * Updates every GetWalletBalance row; after handleCardListResponse there is exactly one. For
     * example, a response balance of "150" is written to the row and saved, so the next list
     * rebuild shows "150". it.balance!! throws when the response has no walletBalance.
     */
    private fun handleRechargeResponse(data: RechargeWalletResponse) {
        hideBusyProgress()
        showMessage(data.description!!)

        this.cardList.forEach {
            if(it is GetWalletBalance){
                it.balance = data.walletBalance?.balance
                telverenPreference.writeString("WALLET_BALANCE",it.balance!!)
            }
        }
        this.cardListAdapter.notifyDataSetChanged()

    }

    private fun handleRechargeError(throwable: String) {
        hideBusyProgress()
        showError(throwable)
    }



    /**
     * Pay is enabled only if an amount already exists when a card is tapped. This check runs
     * before the same-card return, so tapping the selected card again can still enable Pay.
     */
    private fun handleCardSelection(dataModel: CardList) {

        if(getWalletBalance?.rechargeAmount != null) {
            this.view?.findViewById<AppCompatButton>(R.id.buttonPay)!!.isEnabled = true
            this.view?.findViewById<AppCompatButton>(R.id.buttonPay)!!.setBackgroundResource(R.drawable.button_bg)
        }

        // Tapping card A, then card B, clears A and selects B. Tapping B again returns without
        // refreshing the list.
        if (dataModel !== selectedCard) {
            selectedCard?.selectionStatus = false
        } else {
            return
        }

        dataModel.selectionStatus = true

        selectedCard = dataModel

        this.cardListAdapter.notifyDataSetChanged()
    }


    /**
     * Once a request is sent, the progress indicator is hidden only by handleRechargeResponse or
     * handleRechargeError, because LOADING just logs.
     */
    private fun handlePay() {
        showBusyProgress()
        // A recharge amount that is missing or exactly "0" sends no request.
        if(getWalletBalance?.rechargeAmount != null && !StringUtil.isEqual(getWalletBalance?.rechargeAmount!!,"0")){
            // Each Pay tap attaches a new observer to the LiveData returned by this call.
            jobFlowViewModel.rechargeWallet(getWalletBalance?.rechargeAmount!!,cardId).observe(viewLifecycleOwner, getRechargeWalletExitObserver())
        } else {
            // Nothing to recharge, so no response will dismiss the progress
            hideBusyProgress()
        }
    }

    private fun handleAddNew() {
        val addCardFragment = AddCardFragment()
        // When AddCardFragment calls back, the card list is fetched again so a newly added card
        // appears.
        addCardFragment.setSelectionListener(object:SelectionListner<BaseModel>{
            override fun onSelect(dataModel: BaseModel, tag: String) {
                jobFlowViewModel.fetchCardList().observe(viewLifecycleOwner, getCardListObserver())
            }

        })

        // Add New does nothing unless the host is TelverenHomeActivity.
        if (activity is TelverenHomeActivity) {
            (activity as TelverenHomeActivity).addFragment(addCardFragment, "AddCardFragment", true)
        }

    }

    fun setSelectionListener(selectionListener:SelectionListner<BaseModel>){
        this.selectionListener = selectionListener
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300L
    }
}
