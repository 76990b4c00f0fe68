/*
 * Hosts a nested horizontal RecyclerView of cards plus an add-new button. The holder owns one list
 * and one adapter built over that list, so each bind refills that list in place and notifies the
 * adapter instead of building a new adapter. After the refill it scrolls to the first default
 * card, and the button forwards the outer model with the add_new tag.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.models.response.CardList
import com.telveren.project.models.response.HorizontalCardListModel
import com.telveren.project.ui.orderflow.adapter.HorizontalCardListAdapter
import timber.log.Timber

class CardListHorizontalViewHolder(view: View) : BaseViewHolder<HorizontalCardListModel>(view) {
    /**
     * Handed to the adapter when the adapter is built, and cleared and refilled on each bind.
     */
    val horizontalCardList = ArrayList<BaseModel>()

    private val horizontalCardAdapter =
        HorizontalCardListAdapter(horizontalCardList, object : OnClick<BaseModel> {
            // Card taps inside the strip only log the list and do not reach the outer callback.
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {

                Timber.d("data" + horizontalCardList)

            }
        })

    override fun bindData(dataModel: HorizontalCardListModel, onClick: OnClick<HorizontalCardListModel>) {
        itemView.findViewById<RecyclerView>(R.id.recyclerViewHorizontalCards).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        itemView.findViewById<RecyclerView>(R.id.recyclerViewHorizontalCards).adapter = horizontalCardAdapter
        horizontalCardList.clear()
        // cardList must be non-null, because the !! throws otherwise. Clearing first stops entries
        // from an earlier bound model from staying in the list when the holder is reused.
        horizontalCardList.addAll(dataModel.cardList!!)
        horizontalCardAdapter.notifyDataSetChanged()
        // Scroll to the first card marked as default
        for (i in 0 until horizontalCardList.size) {
            // Entries that are not CardList are skipped. For example, with isDefault equal to 1 at
            // indexes 2 and 4, the strip scrolls to 2 and the loop stops.
            if (horizontalCardList[i] is CardList) {
                if ((horizontalCardList[i] as CardList).isDefault != null && (horizontalCardList[i] as CardList).isDefault == 1) {
                    itemView.findViewById<RecyclerView>(R.id.recyclerViewHorizontalCards).smoothScrollToPosition(i)
                    break
                }
            }
        }
        itemView.findViewById<AppCompatButton>(R.id.buttonAddNew).setOnClickListener {
            onClick.onClick(dataModel, adapterPosition, "add_new")
        }

    }
}
