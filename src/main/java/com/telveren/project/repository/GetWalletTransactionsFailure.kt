package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.WalletTransactionsResponse

/**
 * Wraps the exception in TelverenError before reporting failure to the listener.
 */
class GetWalletTransactionsFailure(
    private val apiListener: ApiListener<WalletTransactionsResponse>,
    private val exception: Exception
) {

    operator fun invoke() {
        apiListener.onFailure(TelverenError(exception))
    }
}
