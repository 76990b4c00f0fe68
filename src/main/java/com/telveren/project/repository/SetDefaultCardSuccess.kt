package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.SetDefaultResponse

/**
 * Forwards the response unchanged; failures go through notifySetDefaultCardFailure instead.
 */
fun UserLocationRepository.notifySetDefaultCardSuccess(apiListener: ApiListener<SetDefaultResponse>, setDefaultResponse: SetDefaultResponse) {
    // Return the successful response data to the caller
    apiListener.onSuccess(setDefaultResponse)
}
