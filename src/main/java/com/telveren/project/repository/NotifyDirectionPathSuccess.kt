/*
 * Passes the route path response to the listener's success callback as received, with no wrapping
 * or checks.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.RoutPathResponse

suspend fun notifyDirectionPathSuccess(
    responseWithResult: ApiListener<RoutPathResponse>, responseBody: RoutPathResponse
) {
    responseWithResult.onSuccess(responseBody)
}
