/*
 * Holds the invoice address given under url.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

data class InvoiceResult(
    @SerializedName("url")
    val url: String? = null
)
