/*
 * The active orders list, read from the reply's data field.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class ActiveOrderResult(
    @SerializedName("data")
    val orderList: List<OrderListItem>? = null
)
