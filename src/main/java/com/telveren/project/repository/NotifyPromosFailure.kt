package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.PromosResponse

/**
 * Wraps the promos exception in TelverenError before reporting failure.
 */
suspend fun notifyPromosFailure(
    apiListener: ApiListener<PromosResponse>, exception: Exception
) {
    apiListener.onFailure(TelverenError(exception))
}
