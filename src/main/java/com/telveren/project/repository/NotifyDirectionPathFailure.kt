package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.RoutPathResponse

/**
 * Wraps the route path exception in TelverenError before reporting failure.
 */
suspend fun notifyDirectionPathFailure(
    responseWithResult: ApiListener<RoutPathResponse>, exception: Exception
) {
    responseWithResult.onFailure(TelverenError(exception))
}
