/*
 * Shows a horizontal strip of per-category analytics items and the total amount for the graph
 * model. The holder keeps one list and one adapter over it. Each bind refills the list, notifies
 * the adapter, and writes the total prefixed with the currency read from preferences at bind time.
 */
package com.telveren.project.ui.home.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseViewHolder
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.models.response.AnalyticsGraphModel
import com.telveren.project.ui.home.HomeFragment
import com.telveren.project.ui.home.adapter.CategoryGraphAdapter
import com.telveren.project.utils.CommonUtil
import timber.log.Timber

class CategoryAnalyticsPercentageViewHolder (view: View) :
    BaseViewHolder<AnalyticsGraphModel>(view){
    /**
     * Created along with the holder, and used here only to reach telverenPreference for the
     * currency lookup.
     */
    private var homeFragment =
        HomeFragment()
    private var currency: String = ""
    val orderAnalyticsList = ArrayList<BaseModel>()
    private val analyticsAdapter =
        CategoryGraphAdapter(orderAnalyticsList, object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {

                Timber.d("data" + orderAnalyticsList)

            }
        })
    override fun bindData(dataModel: AnalyticsGraphModel, onClick: OnClick<AnalyticsGraphModel>) {
        currency = homeFragment.telverenPreference.getString("CURRENCY")
        itemView.findViewById<RecyclerView>(R.id.recyclerViewPercentageAnalytics).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        itemView.findViewById<RecyclerView>(R.id.recyclerViewPercentageAnalytics).adapter =
            analyticsAdapter
        orderAnalyticsList.clear()
        // orderAnalyticsList and totalPrice must both be non-null, because the !! operators throw
        // otherwise.
        orderAnalyticsList.addAll(dataModel.orderAnalyticsList!!)
        analyticsAdapter.notifyDataSetChanged()
        // toInt is applied before CommonUtil.getFormattedAmount, so the formatter receives a whole
        // number.
        itemView.findViewById<AppCompatTextView>(R.id.textViewTotalAmount).text = currency+ CommonUtil.getFormattedAmount(dataModel.totalPrice!!.toInt())
    }
}
