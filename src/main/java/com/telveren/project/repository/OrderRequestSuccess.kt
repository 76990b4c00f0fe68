/*
 * Forwards the OrderRequestResponse it holds to the listener's onSuccess when invoked, with no
 * saving or changes, as the success counterpart of OrderRequestFailure.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.OrderRequestResponse

class OrderRequestSuccess(
    private val apiListener: ApiListener<OrderRequestResponse>,
    private val orderRequestResponse: OrderRequestResponse
) {

    operator fun invoke() {
        apiListener.onSuccess(orderRequestResponse)
    }
}
