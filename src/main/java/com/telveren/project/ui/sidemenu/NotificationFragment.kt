/*
 * Shows notifications in a vertical RecyclerView backed by notificationList, which the adapter
 * holds by reference. onViewCreated wires the close icon and starts the fetch, which is observed
 * for the view's lifecycle. onActivityCreated attaches the layout manager and adapter. Each
 * emitted Resource goes through getNotificationExistObserver: a success replaces the list
 * contents, and an error empties the list and swaps the list views for the empty-state text.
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
import com.telveren.project.common.BaseModel
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.PaginationModel
import com.telveren.project.models.response.NotificationResponse
import com.telveren.project.ui.home.adapter.SideMenuAdapter
import com.telveren.project.ui.home.viewmodels.DashBoardViewModel
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class NotificationFragment : BaseChildFragment() {

    private val dashBoardViewModel by viewModel<DashBoardViewModel>()
    /**
     * The same instance is handed to sideMenuAdapter, so filling or clearing this list and then
     * calling notifyDataSetChanged is how the screen is redrawn.
     */
    private val notificationList: ArrayList<BaseModel> = ArrayList()

    /**
     * Init blocks and property initializers run in declaration order, so this entry is already in
     * the list when sideMenuAdapter is built. It stays until the first success or error replaces
     * it.
     */
    init {
        notificationList.add(PaginationModel("", ""))
    }

    private val sideMenuAdapter = SideMenuAdapter(
        notificationList,
        object : OnClick<BaseModel> {
            override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {
                // Notification items have no click action
            }
        }
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener {
            handleBackPress()
        }

        dashBoardViewModel.fetchNotifications().observe(viewLifecycleOwner, getNotificationExistObserver())
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewNotifications).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = sideMenuAdapter
        }
    }

    /**
     * SUCCESS passes the data on and ERROR passes the message on. LOADING only logs, and any other
     * status is ignored.
     */
    private fun getNotificationExistObserver() = Observer<Resource<NotificationResponse>> {
        when (it.status) {
            RequestStatus.SUCCESS -> {
                handleSuccess(it.data!!)
            }

            RequestStatus.ERROR -> {
                handleError(it.message!!)
            }

            RequestStatus.LOADING -> {
                Timber.d("Loading State")
            }

            else -> {
            }
        }
    }

    private fun handleSuccess(data: NotificationResponse) {
        notificationList.clear()
        // Null entries are dropped, so a response list [a, null, b] leaves the adapter with two
        // rows, a and b, and no PaginationModel entry.
        notificationList.addAll(data.notificationList!!.filterNotNull())
        sideMenuAdapter.notifyDataSetChanged()
        Timber.d("notification list" + data)
    }

    /**
     * Empties the list and redraws it before hiding it. It then shows the no-notification text and
     * hides the mark-as-read text. The message is only logged.
     */
    private fun handleError(message: String) {
        notificationList.clear()
        sideMenuAdapter.notifyDataSetChanged()
        requireView().findViewById<AppCompatTextView>(R.id.textViewNoNotification).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewNotifications).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.textViewMarkAsRead).visibility = View.GONE
        Timber.d("notification error" + message)
    }

    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300L
    }

}
