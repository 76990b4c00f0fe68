/*
 * Forwards a successful active-orders response to its listener when perform is called; nothing is
 * stored or transformed on the way.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.ActiveOrdersResponse

internal class OrdersSuccess(
    private val apiListener: ApiListener<ActiveOrdersResponse>,
    private val ordersResponse: ActiveOrdersResponse
) {

    fun perform() {
        apiListener.onSuccess(ordersResponse)
    }
}
