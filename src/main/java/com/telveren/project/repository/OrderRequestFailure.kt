package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.OrderRequestResponse

/**
 * Reports an order request exception to the listener, wrapped as TelverenError.
 */
class OrderRequestFailure(
    private val apiListener: ApiListener<OrderRequestResponse>,
    private val exception: Exception
) {

    operator fun invoke() {
        apiListener.onFailure(TelverenError(exception))
    }
}
