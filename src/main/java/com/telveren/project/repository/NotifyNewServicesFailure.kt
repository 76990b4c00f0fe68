package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.GetNewServicesResponse

/**
 * Wraps the services exception in TelverenError before reporting failure.
 */
suspend fun notifyNewServicesFailure(
    apiListener: ApiListener<GetNewServicesResponse>, exception: Exception
) {
    apiListener.onFailure(TelverenError(exception))
}
