/*
 * Hands the credit request response straight to the listener's onSuccess, with no checks or
 * wrapping applied.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.user.CreditRequestResponse

internal fun notifyCreditAccountSuccess(apiListener: ApiListener<CreditRequestResponse>, requestCreditResponse: CreditRequestResponse) {
    apiListener.onSuccess(requestCreditResponse)
}
