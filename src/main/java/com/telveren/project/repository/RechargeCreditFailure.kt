package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.GetCreditBalanceResponse

/**
 * Wraps the recharge exception in TelverenError and reports it to the listener.
 */
class RechargeCreditFailure(
    private val apiListener: ApiListener<GetCreditBalanceResponse>,
    private val exception: Exception
) {

    operator fun invoke() {
        apiListener.onFailure(TelverenError(exception))
    }
}
