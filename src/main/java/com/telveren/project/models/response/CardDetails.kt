/*
 * Card summary: the last four digits as text, and the expiry month and year as numbers.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class CardDetails(
    @SerializedName("last4")
    val last4: String? = null,
    @SerializedName("exp_month")
    val expMonth: Int? = null,
    @SerializedName("exp_year")
    val expYear: Int? = null
)
