package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.user.ExchangeResponse

/**
 * Executed when exchange request fails
 */
internal class ExchangeRequestFailure(
        private val apiListener: ApiListener<ExchangeResponse>,
        private val exception: Exception) {

    fun run() {
        // Wraps the raw exception in TelverenError so listeners see one error type.
        apiListener.onFailure(TelverenError(exception))
    }
}
