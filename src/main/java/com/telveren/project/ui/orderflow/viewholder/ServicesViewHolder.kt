/*
 * Binds a main service category card that holds two child lists built from the same sub items: a
 * horizontal strip and a two-column grid. bindData sets the title, picks a names label by
 * serviceId, fills both lists and wires every header tap to handleExpandClick. handleExpandClick
 * flips the holder's isCollapsed flag and swaps the grid and arrow visibility. Taps on the strip
 * also toggle expansion, while a tapped grid SubItem is handed to handleAddress on the fragment.
 * Two preferences, a count stored under "0" and MPAYSTATUS, decide whether the body of service 449
 * is shown at all.
 */
package com.telveren.project.ui.orderflow.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.models.response.ServiceDataItem
import com.telveren.project.models.response.SubItem
import com.telveren.project.ui.orderflow.NewServicesFragment
import com.telveren.project.ui.orderflow.adapter.MainServicesGridAdapter
import com.telveren.project.ui.orderflow.adapter.MainServicesLinearAdapter
import com.telveren.project.utils.StringUtil
import com.telveren.project.utils.UiUtils
import timber.log.Timber

class ServicesViewHolder(view: View, newServicesFragment: NewServicesFragment ) :
    BaseViewHolder<ServiceDataItem>(view) {
    /**
     * Expansion state lives in the holder, not the model, and bindData never resets it, so a
     * recycled holder carries over the state of the card it last showed; true means the next
     * toggle expands.
     */
    private var isCollapsed: Boolean = true
    private var newServicesFragment = NewServicesFragment()
    /**
     * Backs the horizontal strip adapter; bindData replaces its contents with the model's sub
     * items on every bind.
     */
    val orderAnalyticsList = arrayListOf<BaseModel>()
    private val serviceGridList = arrayListOf<BaseModel>()

    private val serviceAdapter = MainServicesLinearAdapter(
        orderAnalyticsList,
        object : OnClick<BaseModel> {
            // A tap on any strip item only toggles expansion, whichever item was tapped.
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                Timber.d("data" + orderAnalyticsList.toString())

                handleExpandClick()
            }
        })

    // The constructor parameter (not the property) receives the selected sub item
    private val serviceGridAdapter =
        MainServicesGridAdapter(
            serviceGridList,
            object : OnClick<BaseModel> {
                override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                    Timber.d("data" + serviceGridList.toString())

                    // Only SubItem entries are forwarded; taps on any other BaseModel type in the
                    // grid are ignored.
                    if (dataModel is SubItem) {
                        newServicesFragment.handleAddress(dataModel)
                    }
                }
            })

    override fun bindData(dataModel: ServiceDataItem, onClick: OnClick<ServiceDataItem>) {
        val count = newServicesFragment.telverenPreference.getString("0")
       val mPayStatus = newServicesFragment.telverenPreference.getBoolean("MPAYSTATUS")
        itemView.findViewById<AppCompatTextView>(R.id.textViewServiceName).text =
            dataModel.serviceName
        // The name and the recycler container are reset to visible on every bind, because the
        // service 449 branch below may have hidden them in a recycled holder.
        itemView.findViewById<AppCompatTextView>(R.id.textViewServiceName).visibility =
            View.VISIBLE
        itemView.findViewById<ConstraintLayout>(R.id.cl_service_Recycler).visibility =
            View.VISIBLE

        itemView.findViewById<AppCompatImageView>(R.id.imageViewMoreInfo).setOnClickListener {
            // The info dialog opens only when fullUrl is non-null; in that case serviceName must
            // also be non-null, because !! throws otherwise.
            dataModel.fullUrl?.let {
                UiUtils.showMoreInfoDialog(
                    context,
                    it,
                    dataModel.serviceName!!
                )
            }
        }

        // Services 447 and 448 always get their fixed label, and 449 depends on the stored count
        // and the pay status; any other id leaves the label text as it was.
        if(dataModel.serviceId == 447){
            itemView.findViewById<AppCompatTextView>(R.id.textViewServiceNames).text =context.resources.getString(R.string.waste_services_names)

        }
        else if(dataModel.serviceId == 448){

            itemView.findViewById<AppCompatTextView>(R.id.textViewServiceNames).text =context.resources.getString(R.string.aggregate_services_names)

        }
        else if(dataModel.serviceId == 449){

            // An empty count leaves the card as it is. Otherwise a count of "2" or a true
            // MPAYSTATUS shows the equipment label, while "0" with MPAYSTATUS false hides the name
            // and the list container. A non-numeric count makes toInt throw.
            if(StringUtil.isEmpty(count))
            {}
          else if(count!!.toInt() > 0 || mPayStatus) {

                itemView.findViewById<AppCompatTextView>(R.id.textViewServiceNames).text =
                    context.resources.getString(R.string.equipment_services_names)
            }
            else {
                itemView.findViewById<AppCompatTextView>(R.id.textViewServiceName).visibility =
                    View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.cl_service_Recycler).visibility =
                    View.GONE
            }

        }

        itemView.findViewById<RecyclerView>(R.id.recyclerViewMainServices).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        itemView.findViewById<RecyclerView>(R.id.recyclerViewMainServices).adapter = serviceAdapter
        // sub must be non-null; the strip list is emptied first so that only this model's items
        // remain, and notifyDataSetChanged then redraws it.
        orderAnalyticsList.clear()
        orderAnalyticsList.addAll(dataModel.sub!!)
        serviceAdapter.notifyDataSetChanged()


        val layoutManager2 = GridLayoutManager(context, 2)


        itemView.findViewById<RecyclerView>(R.id.recyclerViewMainServicesGrid).layoutManager =
            layoutManager2
        itemView.findViewById<RecyclerView>(R.id.recyclerViewMainServicesGrid).adapter =
            serviceGridAdapter
        // The grid gets the same sub items as the strip, in the same order.
        serviceGridList.clear()
        serviceGridList.addAll(dataModel.sub!!)
        serviceGridAdapter.notifyDataSetChanged()



        // All five tap targets call the same toggle, so any of them flips the shared isCollapsed
        // state.
        itemView.findViewById<CardView>(R.id.card_services).setOnClickListener {
            handleExpandClick()



        }
        itemView.findViewById<AppCompatTextView>(R.id.textViewServiceNames).setOnClickListener {
            handleExpandClick()

        }
        itemView.findViewById<ConstraintLayout>(R.id.cl_container_main).setOnClickListener {
            handleExpandClick()

        }

        itemView.findViewById<AppCompatImageView>(R.id.img_arrow_right).setOnClickListener {
            handleExpandClick()

        }

        itemView.findViewById<AppCompatImageView>(R.id.img_arrow_down).setOnClickListener {
            handleExpandClick()

        }
    }

    /**
     * Flips isCollapsed: expanding shows the grid and the down arrow and hides the right arrow,
     * and collapsing does the reverse, so exactly one arrow is visible after any call.
     */
    private fun handleExpandClick() {
        if (isCollapsed) {
            isCollapsed = false
            itemView.findViewById<RecyclerView>(R.id.recyclerViewMainServicesGrid).visibility =
                View.VISIBLE
            itemView.findViewById<AppCompatImageView>(R.id.img_arrow_down).visibility =
                View.VISIBLE
            itemView.findViewById<AppCompatImageView>(R.id.img_arrow_right).visibility =
                View.GONE


        } else {
            isCollapsed = true
            itemView.findViewById<AppCompatImageView>(R.id.img_arrow_down).visibility =
                View.GONE
            itemView.findViewById<AppCompatImageView>(R.id.img_arrow_right).visibility =
                View.VISIBLE
            itemView.findViewById<RecyclerView>(R.id.recyclerViewMainServicesGrid).visibility =
                View.GONE


        }
    }
}
