package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.BaseResponse

/**
 * Wraps the exception in TelverenError before handing it to the listener.
 */
internal fun notifyBillingAddressFailure(apiListener: ApiListener<BaseResponse>, exception: Exception) {
    apiListener.onFailure(TelverenError(exception))
}
