package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.user.CreditRequestResponse

/**
 * Wraps any exception in TelverenError before it reaches the listener.
 */
internal fun notifyCreditAccountFailure(apiListener: ApiListener<CreditRequestResponse>, exception: Exception) {
    apiListener.onFailure(TelverenError(exception))
}
