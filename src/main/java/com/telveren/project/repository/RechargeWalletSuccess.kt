package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.RechargeWalletResponse

class RechargeWalletSuccess(
    private val repository: UserLocationRepository,
    private val rechargeWalletResponse: RechargeWalletResponse,
    private val apiListener: ApiListener<RechargeWalletResponse>
) {

    /**
     * Saves walletBalance as text under WALLET_BALANCE before the listener is notified.
     */
    operator fun invoke() {
        repository.preferenceManager.writeString("WALLET_BALANCE", rechargeWalletResponse.walletBalance.toString())
        apiListener.onSuccess(rechargeWalletResponse)
    }
}
