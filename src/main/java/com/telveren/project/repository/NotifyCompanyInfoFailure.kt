package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.user.CompanySearchResponse

/**
 * Wraps the exception in TelverenError so the listener always receives one error type.
 */
suspend fun notifyCompanyInfoFailure(
    apiListener: ApiListener<CompanySearchResponse>, exception: Exception
) {
    apiListener.onFailure(TelverenError(exception))
}
