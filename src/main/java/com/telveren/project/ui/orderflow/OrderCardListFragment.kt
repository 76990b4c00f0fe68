/*
 * Shows the user's saved cards in a vertical list and lets the user remove a card, mark one as
 * default, or open an add-card screen. The list is fetched through JobFlowViewModel when the view
 * is created, and fetched again after AddCardFragment reports a selection. Each response rebuilds
 * the fragment's cardList, and the adapter then renders it. Taps on the adapter are routed by item
 * type and tag to the remove, default or add handlers, which send the stored USER_ID to the view
 * model and show busy progress until the matching observer hides it. After a successful default
 * change, the card is reported to the listener given to setSelectionListener and the fragment goes
 * back.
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

class OrderCardListFragment : BaseChildFragment() {
    private val jobFlowViewModel: JobFlowViewModel by viewModel()
    /**
     * Every handler changes this list in place and then calls notifyDataSetChanged on the adapter,
     * so the order of entries is the order shown on screen.
     */
    private val cardList = arrayListOf<BaseModel>()
    private val telverenPreference: TelverenPreference by inject()
    private var selectionListener: SelectionListner<BaseModel>? = null

    /**
     * Built on first use in onActivityCreated. Remove and default actions only run for CardList
     * rows with the "remove_card" or "mark_default" tag, and add only runs for the
     * HorizontalCardListModel row with "add_new". Any other type or tag is ignored.
     */
    private val cardListAdapter: CardListAdapter by lazy {
        CardListAdapter(cardList, object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                if (dataModel is CardList) {
                    if (StringUtil.isEqual("remove_card", tag)) {
                        handleRemove(dataModel, pos)
                    } else if (StringUtil.isEqual("mark_default", tag)) {
                        handleDefault(dataModel)
                    }
                } else if (dataModel is HorizontalCardListModel) {
                    if (StringUtil.isEqual("add_new", tag)) {
                        handleAddNew()
                    }
                }
            }
        })
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300
    }

    /**
     * Before any response the list holds this one PaginationModel entry. It stays until the first
     * success or error clears the list.
     */
    init {
        cardList.add(PaginationModel("", ""))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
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
        // Observing on viewLifecycleOwner stops updates once the view is destroyed. No busy
        // progress is shown for this fetch, which is why handleError does not hide any.
        jobFlowViewModel.fetchCardList().observe(viewLifecycleOwner, getCardListExistObserver())
    }

    /**
     * pos is only passed through to the observer. The card is actually removed by matching its id.
     */
    private fun handleRemove(cardItem: CardList, pos: Int) {
        showBusyProgress()
        jobFlowViewModel.removeCard(telverenPreference.getString("USER_ID"), cardItem.id.toString())
            .observe(viewLifecycleOwner, removeCardCardExistObserver(pos, cardItem))
    }


    private fun handleDefault(cardItem: CardList) {
        showBusyProgress()
        jobFlowViewModel.addDefaultCard(telverenPreference.getString("USER_ID"), cardItem.id.toString())
            .observe(viewLifecycleOwner, setDefaultCardExistObserver(cardItem))
    }

    /**
     * Runs after onViewCreated, so requireView is available here. This first access to
     * cardListAdapter is what creates it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewCardList).let {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            it.adapter = cardListAdapter
        }
    }

    /**
     * SUCCESS expects non-null data and ERROR expects a non-null message, since the !! operators
     * throw otherwise. LOADING only logs.
     */
    private fun getCardListExistObserver(): Observer<Resource<GetCardListResponse>> {
        return Observer {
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
     * An error here only hides busy progress and shows the message. The list is left unchanged.
     */
    private fun setDefaultCardExistObserver(dataModel: CardList): Observer<Resource<SetDefaultResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleSetDefaultCardResponse(dataModel, it.data!!)
                }
                RequestStatus.ERROR -> {
                    handleSetCardError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                else -> {
                }
            }
        }
    }

    /**
     * Shares handleSetCardError with the default-card observer, so a failed removal leaves the
     * list unchanged.
     */
    private fun removeCardCardExistObserver(pos: Int, dataModel: CardList): Observer<Resource<SetDefaultResponse>> {
        return Observer {
            when (it.status) {
                RequestStatus.SUCCESS -> {
                    handleRemoveCardResponse(it.data!!, pos, dataModel)
                }
                RequestStatus.ERROR -> {
                    handleSetCardError(it.message!!)
                }
                RequestStatus.LOADING -> {
                    Timber.d("Loading State")
                }
                else -> {
                }
            }
        }
    }

    /**
     * Rebuilds the list as one header holding every card, then a divider, then each card as its
     * own row. For example, a response with 2 cards gives 4 entries. An empty card list gives just
     * the header and divider, with the add button still hidden.
     */
    private fun handleCardListResponse(data: GetCardListResponse) {
        cardList.clear()
        requireView().findViewById<AppCompatButton>(R.id.buttonAddNew).visibility = View.GONE
        cardList.add(HorizontalCardListModel(data.cardList!!))
        cardList.add(RecyclerViewDividerModel("", ""))
        cardList.addAll(data.cardList!!)
        cardListAdapter.notifyDataSetChanged()
    }


    /**
     * Only the card whose id matches the tapped one gets isDefault 1, and all other cards get 0.
     */
    private fun handleSetDefaultCardResponse(dataModel: CardList, data: SetDefaultResponse) {
        hideBusyProgress()
        showMessage(data.description!!)
        cardList.forEach { list ->
            if (list is CardList) {
                list.isDefault = if (StringUtil.isEqual(list.id, dataModel.id)) 1 else 0
            }
        }
        // The cards are moved after the non-card entries and sorted with the default first. For
        // example, [header, divider, A(0), B(1)] with A tapped becomes [header, divider, A(1),
        // B(0)].
        val list = cardList.filter { it is CardList }
        cardList.removeAll(list.map { it as CardList })
        cardList.addAll(list.map { it as CardList }.sortedByDescending { it.isDefault })
        cardListAdapter.notifyDataSetChanged()
        // The listener is notified and the back press then closes this screen, so the reordered
        // list is only briefly visible.
        selectionListener?.onSelect(dataModel, "change default card")
        activity?.onBackPressed()
    }

    private fun handleRemoveCardResponse(data: SetDefaultResponse, pos: Int, dataModel: CardList) {
        hideBusyProgress()
        // The removed card is located by id, since the list may have changed since the tap. Only
        // the first matching id in the header's own list is dropped.
        val removeIndex = cardList.indexOfFirst { it is CardList && StringUtil.isEqual(it.id, dataModel.id) }
        val cardmodel = if (removeIndex >= 0) cardList.removeAt(removeIndex) else null
        val horizontalList = cardList.filterIsInstance<HorizontalCardListModel>()
        if (cardmodel is CardList) {
            // The header keeps its own list of cards, so the removed card is also dropped from it
            // by id.
            if (horizontalList.isNotEmpty() && !horizontalList.first().cardList.isNullOrEmpty()) {
                val iterator = horizontalList.first().cardList!!.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (StringUtil.isEqual(next.id, cardmodel.id)) {
                        iterator.remove()
                        break
                    }
                }
            }
        }
        cardListAdapter.notifyDataSetChanged()
        showError(data.description!!)
        Timber.d("cardList$dataModel")
    }

    /**
     * A failed fetch empties the list, including the initial PaginationModel. The add button is
     * shown so a card can still be added.
     */
    private fun handleError(message: String) {
        cardList.clear()
        cardListAdapter.notifyDataSetChanged()
        requireView().findViewById<AppCompatButton>(R.id.buttonAddNew).visibility = View.VISIBLE
        showError(message)
    }

    /**
     * Hides the busy progress started by handleRemove or handleDefault.
     */
    private fun handleSetCardError(message: String) {
        hideBusyProgress()
        showError(message)
    }

    private fun handleAddNew() {
        val addCardFragment = AddCardFragment()
        addCardFragment.setSelectionListener(object : SelectionListner<BaseModel> {
            override fun onSelect(dataModel: BaseModel, tag: String) {
                // A selection from the add-card screen triggers a fresh fetch, which rebuilds the
                // list through getCardListExistObserver.
                jobFlowViewModel.fetchCardList().observe(viewLifecycleOwner, getCardListExistObserver())
            }
        })
        // The add-card screen opens only when hosted by `TelverenHomeActivity`; under any other host
        // the tap does nothing.
        if (activity is TelverenHomeActivity) {
            val telverenHomeActivity = activity as TelverenHomeActivity
            telverenHomeActivity.addFragment(addCardFragment, AddCardFragment::class.java.simpleName, true)
        }
    }

    /**
     * The listener is only called after a successful default-card change.
     */
    fun setSelectionListener(selectionListener: SelectionListner<BaseModel>) {
        this.selectionListener = selectionListener
    }

}
