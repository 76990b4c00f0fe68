/*
 * Shows the corporate-account request screen with a back button. When the view is created, it asks
 * jobFlowViewModel for the wallet balance and observes the result while the view lives. Errors are
 * shown through showError, a successful result is passed to handleSuccess, and the loading state
 * is only logged.
 */
package com.telveren.project.ui.sidemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.skarp.project.R
import com.telveren.project.base.BaseChildFragment
import com.telveren.project.common.RequestStatus
import com.telveren.project.common.Resource
import com.telveren.project.constants.AnimTypes
import com.telveren.project.models.response.GetWalletResponse
import com.telveren.project.ui.orderflow.viewmodels.JobFlowViewModel
import org.koin.android.viewmodel.ext.android.viewModel
import timber.log.Timber

class RequestCorporateAccountFragment : BaseChildFragment(){

    private val jobFlowViewModel: JobFlowViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_request_corporate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view?.findViewById<AppCompatImageView>(R.id.imageViewBack)!!.setOnClickListener {
            handleBackPress()
        }

        // The observer is tied to viewLifecycleOwner, so it stops receiving once the view is
        // destroyed.
        jobFlowViewModel.fetchWalletBalance().observe(viewLifecycleOwner, getWalletBalanceExistObserver())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * it.data!! and it.message!! throw if a SUCCESS result has no data or an ERROR result has no
     * message.
     */
    private fun getWalletBalanceExistObserver(): Observer<Resource<GetWalletResponse>> {
        return Observer<Resource<GetWalletResponse>> {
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
            }
        }
    }


    /**
     * Only shows the message; the back button stays usable.
     */
    private fun handleError(throwable: String) {
        showError(throwable)
    }



    /**
     * Same fade animation and 300 duration as RechargeWalletFragment.
     */
    override fun getAnimTypes(): AnimTypes {
        return AnimTypes.FADED_IN_FADE_OUT
    }

    override fun getAnimDuration(): Long {
        return 300L
    }

    private fun handleSuccess(data: GetWalletResponse) {

    }


}
