/*
 * Lets the user pick a saved card and recharge credit from it, with a wallet-balance entry shown
 * above the cards. onViewCreated wires the back, pay and add-new buttons and starts the card-list
 * fetch. The list is then rebuilt by handleCardListResponse or cleared by handleError. Tapping a
 * card stores its id in cardId and marks it selected. handlePay sends the wallet entry's
 * rechargeAmount with that cardId, and getRechargeWalletExitObserver handles the result. A
 * successful recharge writes the new balance to the wallet entry and to telverenPreference before
 * going back.
 */
package com.telveren.project.ui.sidemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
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
import com.telveren.project.koin.TelverenPreference
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.CardList
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.GetCreditBalanceResponse
import com.telveren.project.models.response.GetWalletBalance
import com.telveren.project.ui.home.AddCardFragment
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.ui.sidemenu.adapter.RechargeWalletAdapter
import com.telveren.project.utils.StringUtil
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class RechargeCreditFragment : BaseChildFragment() {
    private val jobFlowViewModel by viewModel<JobFlowViewModel>()
    /**
     * Backs cardListAdapter by reference. After a successful fetch it holds one GetWalletBalance
     * entry followed by CardList entries. The init block gives it a single PaginationModel entry
     * before the adapter is built.
     */
    private val cardList: ArrayList<BaseModel> = ArrayList()
    /**
     * A new object replaces this one on every card-list success. handlePay and handleCardSelection
     * read whichever instance is current.
     */
    private var getWalletBalance: GetWalletBalance? = null
    private val telverenPreference by inject<TelverenPreference>()
    /**
     * Set from the tapped card before handleCardSelection runs, and sent with the recharge
     * request. It is not cleared when the card list reloads.
     */
    private var cardId:String = ""


    init {
        cardList.add(PaginationModel("", ""))
    }

    private val cardListAdapter = RechargeWalletAdapter(
        cardList,
        object : OnClick<BaseModel> {
            // Only CardList rows react. Taps on the wallet-balance row or any other model type are
            // ignored.
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is CardList) {
                    cardId=dataModel.id!!
                    handleCardSelection(dataModel)
                }
            }
        }
    )
    private var selectionListener: SelectionListner<BaseModel>? = null
    private var selectedCard: CardList? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reacharge, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }
        requireView().findViewById<AppCompatButton>(R.id.buttonPay).setOnClickListener {
            handlePay()
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonAddNew).setOnClickListener {
            handleAddNew()
        }
        // Observed with viewLifecycleOwner, so results stop arriving once the view is destroyed.
        jobFlowViewModel.fetchCardList().observe(viewLifecycleOwner, getCardListObserver())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCardList).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = cardListAdapter
        }
        requireView().findViewById<AppCompatTextView>(R.id.textViewWallet).text = resources.getString(R.string.credit)
    }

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

                else -> {
                }
            }
        }
    }

    /**
     * Shows the pay button and the list and hides add-new. It then rebuilds the list as the wallet
     * entry followed by every returned card, so two cards give three rows. The wallet entry is
     * built from the string stored under the same preference key that handleRechargeResponse
     * writes.
     */
    private fun handleCardListResponse(data: GetCardListResponse) {
        requireView().findViewById<AppCompatButton>(R.id.buttonPay).visibility = View.VISIBLE
        requireView().findViewById<AppCompatButton>(R.id.buttonAddNew).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCardList).visibility = View.VISIBLE
        getWalletBalance = GetWalletBalance(telverenPreference.getString("0"), 0)
        cardList.clear()
        cardList.add(getWalletBalance!!)
        cardList.addAll(data.cardList!!)
        cardListAdapter.notifyDataSetChanged()

    }

    /**
     * Called only for card-list failures. It empties the list and hides both pay and the list,
     * which leaves add-new as the only action besides going back.
     */
    private fun handleError(message: String) {
        hideBusyProgress()
        cardList.clear()
        cardListAdapter.notifyDataSetChanged()
        requireView().findViewById<AppCompatButton>(R.id.buttonPay).visibility = View.GONE
        requireView().findViewById<AppCompatButton>(R.id.buttonAddNew).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCardList).visibility = View.GONE
        showError(message)
    }

    /**
     * Each tap on pay attaches this observer to the LiveData returned by rechargeCredit. SUCCESS
     * and ERROR both hide the busy progress shown in handlePay.
     */
    private fun getRechargeWalletExitObserver(): Observer<Resource<GetCreditBalanceResponse>> {
        return Observer <Resource<GetCreditBalanceResponse>>{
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

                else -> {
                }
            }
        }
    }

    /**
     * Shows the response description and copies currentBalance into the wallet entry. It also
     * persists that balance under the key read in handleCardListResponse, so the next list load
     * starts from the new balance. The redraw runs before handleBackPress leaves the screen.
     */
    private fun handleRechargeResponse(data: GetCreditBalanceResponse) {
        hideBusyProgress()
        showMessage(data.description!!)
        cardList.forEach{
            if (it is GetWalletBalance) {
                it.balance = data.creditBalanceResult?.currentBalance
                telverenPreference.writeString("0", it.balance!!)
            }
        }
      cardListAdapter.notifyDataSetChanged()
      handleBackPress()
    }

    private fun handleRechargeError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    /**
     * The pay button is enabled only if a wallet entry exists and its rechargeAmount is non-null
     * at the moment a card is tapped. Selection moves only when the tapped card's id differs from
     * the selected one. For example, with B selected, tapping A clears B, selects A and redraws,
     * while tapping A again changes nothing.
     */
    private fun handleCardSelection(dataModel: CardList) {
        if (getWalletBalance!=null && getWalletBalance!!.rechargeAmount!=null){
            requireView().findViewById<AppCompatButton>(R.id.buttonPay).isEnabled = true
            requireView().findViewById<AppCompatButton>(R.id.buttonPay).setBackgroundResource(R.drawable.button_bg)
        }
        if (!StringUtil.isEqual(dataModel.id, selectedCard?.id.orEmpty())) {
            selectedCard?.selectionStatus = false
            dataModel.selectionStatus = true
            selectedCard = dataModel
            cardListAdapter.notifyDataSetChanged()
        }
    }

    private fun handlePay() {
        showBusyProgress()
        // A rechargeAmount of "0" skips the request and only hides the progress just shown. Any
        // other value, such as "50", calls rechargeCredit("50", cardId).
        if (!StringUtil.isEqual(getWalletBalance?.rechargeAmount!!, "0")) {
            jobFlowViewModel.rechargeCredit(getWalletBalance?.rechargeAmount!!,cardId)
                .observe(viewLifecycleOwner, getRechargeWalletExitObserver())
        } else hideBusyProgress()
    }

    /**
     * When a card is added, the listener fetches the card list again through the same observer, so
     * handleCardListResponse rebuilds both the list and the wallet entry.
     */
    private fun handleAddNew() {
        val addCardFragment=AddCardFragment()
        addCardFragment.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {
                jobFlowViewModel.fetchCardList().observe(viewLifecycleOwner, getCardListObserver())
            }
        })
        // AddCardFragment is opened only when the host is TelverenHomeActivity. In any other host the
        // tap does nothing.
        if (activity is TelverenHomeActivity)
        (activity as TelverenHomeActivity).addFragment(addCardFragment, AddCardFragment::class.java.simpleName, true)
    }

    fun setSelectionListener(selectionListener: SelectionListner<BaseModel>) {
        this.selectionListener = selectionListener
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300L
    }
}
