package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.SetDefaultResponse

/**
 * Any exception reaches the listener wrapped in TelverenError, never as the raw exception.
 */
fun UserLocationRepository.notifySetDefaultCardFailure(apiListener: ApiListener<SetDefaultResponse>, exception: Exception) {
    // Wrap the exception into a custom error and pass it to the callback
    apiListener.onFailure(TelverenError(exception))
}
