package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.GetCreditBalanceResponse

/**
 * Reports a failed credit balance request to the listener as a TelverenError.
 */
internal class GetCreditBalanceFailure (private val apiListener: ApiListener<GetCreditBalanceResponse>, private val exception: Exception){
    operator fun invoke() {
        apiListener.onFailure(TelverenError(exception))
    }

}
