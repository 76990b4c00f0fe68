/*
 * Shows a merchant's promotions in a vertical list that starts hidden behind a "no promo" message.
 * When the view is created, an optional string argument is read and logged, the shared list is
 * emptied, and the empty-state text replaces the RecyclerView. The adapter and its backing list
 * are built with the fragment, and the RecyclerView is given them in onActivityCreated. The
 * observer sends a successful result to handleOrderResponse, which replaces the list contents, and
 * an error to handleError, which clears the list and shows the message. Tapping any row opens a
 * fixed web page.
 */
package com.telveren.project.ui.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.PromosResponse
import com.telveren.project.ui.home.adapter.MerchantPromosAdapter
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class MerchantPromosFragment : BaseChildFragment() {

    private val dashBoardViewModel: DashBoardViewModel by viewModel()
    /**
     * The adapter holds this same ArrayList, so the handlers change it in place and then call
     * notifyDataSetChanged instead of handing over a new list.
     */
    private val promoList = ArrayList<BaseModel>()
    private var classType: String? = null

    init {
        // This init block comes before the orderAdapter initializer, so it runs first and the
        // adapter starts with this one placeholder row.
        promoList.add(PaginationModel("", ""))
    }

    private val orderAdapter: MerchantPromosAdapter = MerchantPromosAdapter(
        promoList,
        (object : OnClick<BaseModel> {
            // Every click opens the same address through ACTION_VIEW, whatever the item, position
            // or tag, and the system picks the app that shows it.
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                Timber.d("data$promoList")
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/catalog/category/view/id/4/"))
                startActivity(intent)
            }
        })
    )

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_merchant_promos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The key contains a space; if the argument is absent, classType stays null and only the
        // log line is skipped.
        classType = arguments?.getString("promos bundle")

        if (classType != null) {
            Timber.d("values$classType")
        }

        // Show the empty state in place of the promo list
        promoList.clear()
        // This must follow the clear because the adapter reads the same list; the seeded
        // placeholder row is gone from here on.
        orderAdapter.notifyDataSetChanged()
        requireView().findViewById<AppCompatTextView>(R.id.textViewNoPromo).text = resources.getText(R.string.no_promo)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPromos).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.textViewNoPromo).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPromos)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so the adapter is attached to a RecyclerView that is
        // already GONE.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPromos).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPromos).adapter = orderAdapter
    }

    /**
     * LOADING only logs, and unknown statuses do nothing; SUCCESS and ERROR use !!, so a Resource
     * without data or message throws a NullPointerException.
     */
    private fun getOrdersExistObserver() = Observer<Resource<PromosResponse>> { resource ->
        when (resource.status) {
            RequestStatus.LOADING -> Timber.d("Loading State")
            RequestStatus.SUCCESS -> {
                handleOrderResponse(resource.data!!)
            }
            RequestStatus.ERROR -> {
                handleError(resource.message!!)
            }
            else -> {
            }
        }
    }

    /**
     * All rows, including the placeholder, are replaced by promoList, and a null promoList throws;
     * visibility is not changed here, so the empty-state text stays shown.
     */
    private fun handleOrderResponse(data: PromosResponse) {
        promoList.clear()
        promoList.addAll(data.promoList!!)
        orderAdapter.notifyDataSetChanged()
    }

    private fun handleError(message: String) {
        promoList.clear()
        orderAdapter.notifyDataSetChanged()
        showError(message)
    }

}
