/*
 * Request body that Gson writes out under the snake_case keys in the annotations. Every field is
 * nullable and defaults to null, so callers set only what they need. With Gson's default settings,
 * null fields are left out of the JSON.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class ExtendRequest (
        @SerializedName("payment_type") val paymentType: Int? = null,
        @SerializedName("quantity") val quantity: Int? = null,
        @SerializedName("user_id") val userId: String? = null,
        @SerializedName("job_id") val jobId: String? = null,
        @SerializedName("service_name") val serviceName: String? = null,
        @SerializedName("service_id") val serviceId: Int? = null,
        @SerializedName("extention_amount") val extentionAmount: Double? = null,
        @SerializedName("card_id") val cardId: String? = null,
        @SerializedName("is_notify") val isNotify: Int? = null)
    : BaseModel
