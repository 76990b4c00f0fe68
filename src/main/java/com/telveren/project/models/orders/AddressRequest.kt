/*
 * Gson request body that sends the order type under the JSON key "limit".
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

data class AddressRequest(
    @SerializedName("user_id")
    val userId: String,

    @SerializedName("limit")
    val orderType: Int
)
