/*
 * Wraps an analytics API reply: the "result" object with the analytics data, plus a numeric code
 * and a description.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class AnalyticsResponse (
    @SerializedName("result") val analyticsResult: AnalyticsResult? = null,
    @SerializedName("code") val code: Int? = null,
    @SerializedName("description") val description: String? = null
)
