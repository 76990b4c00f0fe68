/*
 * Saves the recharged credit balance as text through the repository's preference manager, then
 * hands the whole response to the listener's onSuccess.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.GetCreditBalanceResponse

class RechargeCreditSuccess(
    private val repository: UserLocationRepository,
    private val creditBalanceResponse: GetCreditBalanceResponse,
    private val apiListener: ApiListener<GetCreditBalanceResponse>
) {

    operator fun invoke() {
        // This runs before onSuccess, so a listener that reads this preference inside its callback
        // already sees the new balance.
        repository.preferenceManager.writeString(
            "0",
            creditBalanceResponse.creditBalanceResult?.currentBalance.toString()
        )
        apiListener.onSuccess(creditBalanceResponse)
    }
}
