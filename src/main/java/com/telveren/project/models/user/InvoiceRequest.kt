/*
 * Request body that sends orderId to the server under the key job_id.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

data class InvoiceRequest(
        @SerializedName(value = "job_id") val orderId: String? = null
)
