package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.PaymentVerifyResponse

/**
 * Forwards the verify response unchanged; failures go through notifyPaymentVerifyFailure instead.
 */
fun UserLocationRepository.notifyPaymentVerifySuccess(apiListener: ApiListener<PaymentVerifyResponse>, paymentVerifyResponse: PaymentVerifyResponse) {
    // Return the successful response data to the caller
    apiListener.onSuccess(paymentVerifyResponse)
}
