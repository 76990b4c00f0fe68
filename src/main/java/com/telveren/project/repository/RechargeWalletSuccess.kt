/*
 * Saves the balance from a wallet recharge response through the repository's preference manager,
 * then passes the response to the listener's success callback.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.RechargeWalletResponse

class RechargeWalletSuccess(
    private val repository: UserLocationRepository,
    private val rechargeWalletResponse: RechargeWalletResponse,
    private val apiListener: ApiListener<RechargeWalletResponse>
) {

    /**
     * Saves the wallet's balance under WALLET_BALANCE before the listener is notified.
     */
    operator fun invoke() {
        // Because this write comes first, a listener that reads WALLET_BALANCE inside onSuccess
        // gets the value from this response.
        repository.preferenceManager.writeString("WALLET_BALANCE", rechargeWalletResponse.walletBalance?.balance)
        apiListener.onSuccess(rechargeWalletResponse)
    }
}
