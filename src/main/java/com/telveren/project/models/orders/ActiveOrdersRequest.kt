package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

/// Request Data Model for fetching Active Orders
data class ActiveOrdersRequest(
    /// User ID
    @SerializedName("user_id")
    val userId: String,
    /// Order Type
    @SerializedName("orders_type")
    val orderType: Int,
    /// Limit
    @SerializedName("limit")
    val limit: String
)
