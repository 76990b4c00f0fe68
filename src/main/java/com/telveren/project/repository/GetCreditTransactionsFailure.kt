package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.WalletTransactionsResponse

/**
 * Reports a failed credit transactions request to the listener as a TelverenError.
 */
internal class GetCreditTransactionsFailure (private val apiListener: ApiListener<WalletTransactionsResponse>, private val exception: Exception){
    operator fun invoke() {
        apiListener.onFailure(TelverenError(exception))
    }
}
