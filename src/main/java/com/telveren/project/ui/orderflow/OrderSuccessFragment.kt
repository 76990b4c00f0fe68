/*
 * Shows the order confirmation: an animated tick, the service date and time taken from the first
 * job in the response, and the list of ordered services that meet their minimum quantity. After
 * TICK_ANIM_DURATION_ORDER it closes itself by popping the activity back stack through
 * "NewServicesFragment". The closePending flag and the single closeRunnable connect
 * showTickMarkAnimation, onStart and onStop. Stopping cancels the pending close, and starting
 * again re-posts it with the full delay.
 */
package com.telveren.project.ui.orderflow

import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.skarp.project.R
import com.telveren.project.base.BaseFragment
import com.telveren.project.base.OnClick
import com.telveren.project.common.BaseModel
import com.telveren.project.constants.AnimTypes
import com.telveren.project.constants.AppConstants
import com.telveren.project.constants.OrderConstants
import com.telveren.project.models.OrderFlowModel
import com.telveren.project.models.response.OrderRequestResponse
import com.telveren.project.ui.orderflow.adapter.OrderSuccessAdapter
import com.telveren.project.utils.CalendarUtils

class OrderSuccessFragment : BaseFragment() {
    /**
     * This empty default is replaced from the arguments in onActivityCreated.
     */
    private var orderData: OrderRequestResponse = OrderRequestResponse()
    private var orderFlowData: OrderFlowModel? = null
    private val serviceList = arrayListOf<BaseModel>()
    /**
     * True from when the close is posted until it runs, so onStart knows whether to re-post it.
     */
    private var closePending = false
    private val closeRunnable = Runnable {
        // The flag is cleared before closing so that a later onStart does not schedule a second
        // close.
        closePending = false
        closeOrder()
    }

    /**
     * The adapter holds the same list instance, so filling serviceList and notifying the adapter
     * updates the rows.
     */
    private val serviceAdapter = OrderSuccessAdapter(serviceList, object : OnClick<BaseModel> {
        override fun onClick(dataModel: BaseModel, pos: Int, tag: String) {

        }
    })


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_order_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tick stays hidden unless its drawable turns out to be Animatable. In that case no
        // automatic close is ever scheduled.
        requireView().findViewById<AppCompatImageView>(R.id.imageViewTick).visibility = View.INVISIBLE
        showTickMarkAnimation()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.apply {
            // The "order_success_data" argument is required and throws if it is absent.
            orderData = getParcelable("order_success_data")!!
            orderFlowData = arguments?.getParcelable("order_data")
            // Any other code keeps the success text from the layout.
            if (orderData.code == OrderConstants.ORDER_SEND_ADMIN) {
                requireView().findViewById<AppCompatTextView>(R.id.textViewSuccess).text =
                    getString(R.string.order_send_admin)
            }

            // Jobs must be non-empty and the first job's start and end times non-null, or these
            // lines throw.
            requireView().findViewById<AppCompatTextView>(R.id.textViewServiceDate).text =
                CalendarUtils.getDateTime(orderData.orderRequestResult?.jobs!![0]?.jobEndTime!!)

            requireView().findViewById<AppCompatTextView>(R.id.textViewServiceTime).text =
                CalendarUtils.getTime(
                    orderData.orderRequestResult?.jobs!![0]?.jobStartTime!!,
                    orderData.orderRequestResult?.jobs!![0]?.jobEndTime!!,
                    requireContext()
                )
            val linearLayoutManager = LinearLayoutManager(requireContext())
            requireView().findViewById<RecyclerView>(R.id.recyclerViewServices).apply {
                layoutManager = linearLayoutManager
                adapter = serviceAdapter
            }

            val service = orderFlowData?.serviceItem?.services
            // Keeps services whose quantity reaches their minimum. For example, quantity 2 with
            // minimum 1 is kept, while quantity 0 with minimum 1 is dropped. Both the service list
            // and every minimumQuantity must be non-null.
            val availableItems = service!!.filter {
                it.quantity >= it.minimumQuantity!!
            }
            if (!availableItems.isNullOrEmpty())
                serviceList.addAll(availableItems)
            serviceAdapter.notifyDataSetChanged()


        }
    }

    private fun showTickMarkAnimation() {
        val imageView = requireView().findViewById<AppCompatImageView>(R.id.imageViewTick)
        if (imageView != null && imageView.drawable is Animatable) {
            val drawable = requireView().findViewById<AppCompatImageView>(R.id.imageViewTick).drawable as Animatable
            drawable.start()
            requireView().findViewById<AppCompatImageView>(R.id.imageViewTick).visibility = View.VISIBLE
            closePending = true
            // The close is posted on the tick view, so removeCallbacks on that same view in onStop
            // and onStart can cancel it.
            requireView().findViewById<AppCompatImageView>(R.id.imageViewTick).postDelayed(closeRunnable, AppConstants.TICK_ANIM_DURATION_ORDER)
        }
    }

    override fun onStart() {
        super.onStart()
        // On first display onViewCreated has already posted the close, so removing it before
        // re-posting avoids two closes and restarts the delay from onStart.
        if (closePending) {
            val tick = view?.findViewById<AppCompatImageView>(R.id.imageViewTick)
            tick?.removeCallbacks(closeRunnable)
            tick?.postDelayed(closeRunnable, AppConstants.TICK_ANIM_DURATION_ORDER)
        }
    }

    override fun onStop() {
        // The close is cancelled while the fragment is stopped, but closePending stays true so
        // onStart can schedule it again.
        view?.findViewById<AppCompatImageView>(R.id.imageViewTick)?.removeCallbacks(closeRunnable)
        super.onStop()
    }

    override fun getAnimTypes() = AnimTypes.FADED_IN_FADE_OUT


    override fun getAnimDuration() = 300L

    private fun closeOrder() {
        // Pops every entry down to and including the one named "NewServicesFragment". If no entry
        // has that name, nothing is popped.
        activity?.supportFragmentManager?.popBackStackImmediate("NewServicesFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
