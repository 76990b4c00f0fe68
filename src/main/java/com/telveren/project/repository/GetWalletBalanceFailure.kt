package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.GetWalletResponse

/**
 * Reports a failed wallet balance request to the listener as a TelverenError.
 */
internal class GetWalletBalanceFailure (private val apiListener: ApiListener<GetWalletResponse>, private val exception: Exception){
    operator fun invoke() {
        apiListener.onFailure(TelverenError(exception))
    }

}
