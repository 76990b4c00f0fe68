/*
 * Carries an exchange response and its listener together, so a later run call can report the
 * success to that listener.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.user.ExchangeResponse

/**
 * Executed when exchange request successful
 */
internal class ExchangeRequestSuccess(
        private val apiListener: ApiListener<ExchangeResponse>,
        private val exchangeResponse: ExchangeResponse) {

    fun run() {
        apiListener.onSuccess(exchangeResponse)
    }
}
