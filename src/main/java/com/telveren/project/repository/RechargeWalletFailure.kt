package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.RechargeWalletResponse

/**
 * Wraps the wallet recharge exception in TelverenError and reports it to the listener.
 */
class RechargeWalletFailure(
    private val apiListener: ApiListener<RechargeWalletResponse>,
    private val exception: Exception
) {

    operator fun invoke() {
        apiListener.onFailure(TelverenError(exception))
    }
}
