/*
 * Holds the fields of a request body, with each property written by Gson under its snake_case JSON
 * key.
 */
package com.telveren.project.models

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable and defaults to null, so a caller passes only the named arguments it
 * has.
 */
data class AcceptJobRequest (
        @SerializedName("payment_type")
        val paymentType: Int? = null,
        @SerializedName("user_id")
        val userId: String? = null,
        @SerializedName("is_notify")
        val isNotify: Int? = null,
        @SerializedName("job_id")
        val jobId: Int? = null,
        @SerializedName("card_id")
        val cardId: String? = null
)
