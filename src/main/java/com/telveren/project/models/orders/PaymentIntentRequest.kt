/*
 * Holds one required, non-null payment intent string for an order request.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

data class PaymentIntentRequest(
    @SerializedName("payment_intent")
    val paymentIntent: String
)
