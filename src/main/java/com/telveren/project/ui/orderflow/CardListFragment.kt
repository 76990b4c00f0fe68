/*
 * Shows the user's payment cards in a vertical list and lets them remove a card, make one the
 * default, or add a new one. When the view is created, the fragment observes the view model's card
 * list. On success the shared cardList is rebuilt as a horizontal card strip, a divider and then
 * each card. On failure cardList is emptied and the add button is shown. Adapter clicks are routed
 * by item type and tag to the remove, default or add handlers, and each success handler edits
 * cardList in place and then notifies the adapter. The adapter holds this same cardList instance,
 * so every change to it must be followed by notifyDataSetChanged.
 */
package com.telveren.project.ui.orderflow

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
import com.telveren.project.models.RecyclerViewDividerModel
import com.telveren.project.models.response.CardList
import com.telveren.project.models.response.GetCardListResponse
import com.telveren.project.models.response.HorizontalCardListModel
import com.telveren.project.models.response.SetDefaultResponse
import com.telveren.project.ui.home.AddCardFragment
import com.telveren.project.ui.home.TelverenHomeActivity
import com.telveren.project.ui.orderflow.adapter.CardListAdapter
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import com.telveren.project.utils.StringUtil
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class CardListFragment : BaseChildFragment() {

    private val jobFlowViewModel: JobFlowViewModel by viewModel()
    /**
     * Seeded with one PaginationModel so the adapter has an item before the first fetch returns;
     * handleCardListResponse clears it on success and handleError clears it on failure.
     */
    private val cardList = arrayListOf<BaseModel>(PaginationModel("",""))
    /**
     * Assigned only through setSelectionListener; being lateinit, reading it before that call
     * would throw.
     */
    private lateinit var selectionListener: SelectionListner<BaseModel>

    // INJECTIONS
    private val telverenPreference: TelverenPreference by inject()

    /**
     * Built as a field initializer, so it exists before any view does. Clicks are dispatched by
     * model type and tag: a CardList with "remove_card" or "mark_default", or a
     * HorizontalCardListModel with "add_new". Any other combination is ignored.
     */
    private val cardListAdapter = CardListAdapter(cardList, object : OnClick<BaseModel>{
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {

            when(dataModel){
                is CardList -> {
                    if(StringUtil.isEqual("remove_card", tag)){
                        handleRemove(dataModel, pos)
                    } else if(StringUtil.isEqual("mark_default", tag)){
                        handleDefault(dataModel)
                    }
                }

                is HorizontalCardListModel -> {
                    if(StringUtil.isEqual("add_new", tag))
                        handleAddNew()
                }
            }


        }

    })

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300L
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_card_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageView>(R.id.imageViewBack).setOnClickListener {
            handleBackPress()
        }

        requireView().findViewById<AppCompatButton>(R.id.buttonAddNew).setOnClickListener {
            handleAddNew()
        }

        // Observed with viewLifecycleOwner, so the observer is dropped when the view is destroyed.
        jobFlowViewModel.fetchCardList().observe(viewLifecycleOwner, getCardListExistObserver())
    }

    private fun handleRemove(cardItem: CardList, pos: Int){
        showBusyProgress()
        // The card id is sent as a string together with the stored USER_ID. pos is passed on to
        // the observer, but the success handler finds the card by id.
        jobFlowViewModel.removeCard(telverenPreference.getString("USER_ID"), cardItem.id.toString()).observe(viewLifecycleOwner, removeCardCardExistObserver(pos, cardItem))
    }

    private fun handleDefault(cardItem: CardList){
        showBusyProgress()
        // The busy indicator shown here is hidden by handleSetDefaultCardResponse on success or by
        // handleSetCardError on failure.
        jobFlowViewModel.addDefaultCard(telverenPreference.getString("USER_ID"), cardItem.id.toString()).observe(viewLifecycleOwner, setDefaultCardExistObserver(cardItem))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The RecyclerView is wired after onViewCreated has started the fetch. Because the adapter
        // already holds cardList, results arriving later appear once the adapter is notified.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCardList).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCardList).adapter = cardListAdapter
    }

    private fun getCardListExistObserver(): Observer<Resource<GetCardListResponse>> {
        return Observer { bResponse->
            when(bResponse.status){
                RequestStatus.SUCCESS ->{
                    // data is asserted non-null on SUCCESS, so a success with no body throws.
                    handleCardListResponse(bResponse.data!!)
                }
                RequestStatus.ERROR->{
                    handleError(bResponse.message!!)
                }
                RequestStatus.LOADING ->{
                    Timber.d("Loading  State")
                }
            }
        }
    }

    private fun setDefaultCardExistObserver(dataModel: CardList): Observer<Resource<SetDefaultResponse>> {
        return Observer { bResponse->
            when(bResponse.status){
                RequestStatus.SUCCESS ->{
                    handleSetDefaultCardResponse(dataModel ,bResponse.data!!)
                }
                RequestStatus.ERROR->{
                    handleSetCardError(bResponse.message!!)
                }
                RequestStatus.LOADING ->{
                    Timber.d("Loading State")
                }
            }
        }
    }

    /**
     * Remove reuses SetDefaultResponse as its response type. The captured card tells the success
     * handler which entry to drop.
     */
    private fun removeCardCardExistObserver(pos: Int, dataModel: CardList): Observer<Resource<SetDefaultResponse>> {
        return Observer { bResponse->
            when(bResponse.status){
                RequestStatus.SUCCESS ->{
                    handleRemoveCardResponse(bResponse.data!!, pos, dataModel)
                }
                RequestStatus.ERROR->{
                    handleSetCardError(bResponse.message!!)
                }
                RequestStatus.LOADING ->{
                    Timber.d("Loading State")
                }
            }
        }
    }

    /**
     * With cards A and B the list becomes [Horizontal(A, B), Divider, A, B]. The add button is
     * hidden because the horizontal model's "add_new" tag offers the same action.
     */
    private fun handleCardListResponse(data: GetCardListResponse) {
        cardList.clear()
        requireView().findViewById<AppCompatButton>(R.id.buttonAddNew).visibility = View.GONE
        cardList.add(HorizontalCardListModel(data.cardList!!))
        cardList.add(RecyclerViewDividerModel("",""))
        cardList.addAll(data.cardList!!)
        cardListAdapter.notifyDataSetChanged()
    }

    private fun handleSetDefaultCardResponse(dataModel: CardList,data: SetDefaultResponse) {
        hideBusyProgress()
        showMessage(data.description!!)
        cardList.onEach {
            when(it){
                is CardList ->{
                    // Exactly one card is flagged: with ids 1, 2, 3 and card 2 tapped, isDefault
                    // becomes 0, 1, 0.
                    it.isDefault = if(StringUtil.isEqual(it.id, dataModel.id)) 1 else 0
                }
            }
        }
        // Cards are pulled out and appended again, sorted by isDefault descending, so the default
        // card comes first among the cards. The strip and the divider keep their place at the
        // front. Because the sort is stable, the other cards keep their order: [H, D, 1, 2, 3]
        // becomes [H, D, 2, 1, 3].
        val cardListItems = cardList.filterIsInstance<CardList>()
        cardList.removeAll(cardListItems)
        cardList.addAll(cardListItems.sortedByDescending { it.isDefault })
        cardListAdapter.notifyDataSetChanged()
    }

    private fun handleRemoveCardResponse(data: SetDefaultResponse, pos: Int, dataModel: CardList) {
        hideBusyProgress()
        // The removed card is located by id, since the list may have changed since the tap.
        val removeIndex = cardList.indexOfFirst { it is CardList && StringUtil.isEqual(it.id, dataModel.id) }
        // If no matching card is found, nothing is removed and the strip is left as it is; the
        // adapter is still notified and the message shown.
        val  cardDataModel = if (removeIndex >= 0) cardList.removeAt(removeIndex) else null
        val horizontalCardDataModel = cardList.filterIsInstance<HorizontalCardListModel>()

        (cardDataModel as? CardList?)?.let { removedCard ->
            run breaking@ {
                horizontalCardDataModel.firstOrNull()?.let { horizontalModel->
                    horizontalModel.cardList?.let {
                        val horCardItems = it
                        for(index in horCardItems.indices){
                            if(StringUtil.isEqual(horCardItems[index].id, removedCard.id)){
                                horCardItems.removeAt(index)
                                return@breaking
                            }
                        }
                    }
                }
            }
        }
        cardListAdapter.notifyDataSetChanged()

        showMessage(data.description!!)
    }

    private fun handleError(message: String){
        // Clearing everything, placeholder included, leaves the list empty, so the visible add
        // button is the only action left.
        cardList.clear()
        cardListAdapter.notifyDataSetChanged()
        requireView().findViewById<AppCompatButton>(R.id.buttonAddNew).visibility = View.VISIBLE
        showError(message)
    }

    private fun handleSetCardError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    private fun handleAddNew(){
        val addCardFragment = AddCardFragment().apply {
            setSelectionListener(object : SelectionListner<BaseModel>{
                override fun onSelect(dataModel: BaseModel, tag: String) {
                    // this@CardListFragment is needed because inside apply the bare name would
                    // resolve to AddCardFragment's own viewLifecycleOwner. Each selection
                    // refetches the list and adds one more observer on the returned LiveData.
                    jobFlowViewModel.fetchCardList().observe(this@CardListFragment.viewLifecycleOwner, getCardListExistObserver())
                }
            })
        }
        (activity as? TelverenHomeActivity)?.let {
            // The add screen is pushed only when the host is TelverenHomeActivity; otherwise the
            // tap does nothing.
            it.addFragment(addCardFragment, "AddCardFragment", true)
        }
    }

    fun setSelectionListener(selectionListener: SelectionListner<BaseModel>) {
        this.selectionListener = selectionListener
    }
}
