/*
 * Hands the WalletTransactionsResponse it was built with to the listener's onSuccess, unchanged,
 * when invoked; nothing is stored on the way.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.WalletTransactionsResponse

class GetWalletTransactionsSuccess(
    private val apiListener: ApiListener<WalletTransactionsResponse>,
    private val creditResponse: WalletTransactionsResponse
) {

    operator fun invoke() {
        apiListener.onSuccess(creditResponse)
    }
}
