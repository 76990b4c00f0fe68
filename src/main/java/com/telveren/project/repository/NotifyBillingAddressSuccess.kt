/*
 * Passes a billing-address response unchanged to the listener's onSuccess; nothing is checked or
 * wrapped here.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.BaseResponse

internal fun notifyBillingAddressSuccess(apiListener: ApiListener<BaseResponse>, addCardResponse: BaseResponse) {
    apiListener.onSuccess(addCardResponse)
}
