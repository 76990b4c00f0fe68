/*
 * Forwards a successful wallet transactions response to the listener unchanged when invoked,
 * without reading or storing any state.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.WalletTransactionsResponse

internal class GetCreditTransactionsSuccess (private val apiListener: ApiListener<WalletTransactionsResponse>,
                                                   private val creditResponse: WalletTransactionsResponse){
    operator fun invoke() {
        apiListener.onSuccess(creditResponse)
    }

}
