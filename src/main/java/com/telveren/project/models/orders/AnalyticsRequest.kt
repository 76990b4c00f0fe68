/*
 * Gson request body of analytics parameters; month and year go as strings, role and filter as
 * integers.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

data class AnalyticsRequest(
    @SerializedName("user_id")
    val userId: String,

    @SerializedName("role_type")
    val role_type: Int,

    @SerializedName("month")
    val month : String,

    @SerializedName("year")
    val year : String,

    @SerializedName("filter")
    val filter: Int
)
