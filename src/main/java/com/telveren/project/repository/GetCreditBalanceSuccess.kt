/*
 * Handles a successful credit balance response by writing its given amount and current balance as
 * strings through the repository's preferenceManager, each only when present, then passing the
 * same response to the listener.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.GetCreditBalanceResponse

internal class GetCreditBalanceSuccess (private val creditResponse: GetCreditBalanceResponse,
                                              private val apiListener: ApiListener<GetCreditBalanceResponse>,
                                              private val repository: UserLocationRepository){
    operator fun invoke() {
        // A null result or null amount skips this write, so nothing is written under that key.
        if (creditResponse.creditBalanceResult?.givenAmount != null)
            repository.preferenceManager.writeString("CREDIT_BALANCE", creditResponse.creditBalanceResult.givenAmount)

        if (creditResponse.creditBalanceResult?.currentBalance != null)
            repository.preferenceManager.writeString("0", creditResponse.creditBalanceResult.currentBalance!!)

        apiListener.onSuccess(creditResponse)
    }

}
