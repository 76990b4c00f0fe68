/*
 * Records the wallet balance under WALLET_BALANCE through the repository's preferenceManager, then
 * reports the response to the listener.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.GetWalletResponse

internal class GetWalletBalanceSuccess (private val repository: UserLocationRepository,
                                              private val walletResponse: GetWalletResponse,
                                              private val apiListener: ApiListener<GetWalletResponse>){
    operator fun invoke() {
        // A null getWalletBalance or balance throws here, so onSuccess is not reached.
        repository.preferenceManager.writeString(
            "WALLET_BALANCE",
            walletResponse.getWalletBalance?.balance!!
        )
        apiListener.onSuccess(walletResponse)
    }

}
