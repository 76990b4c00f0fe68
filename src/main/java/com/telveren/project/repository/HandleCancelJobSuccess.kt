/*
 * Passes a successful cancel-job response unchanged to the listener's onSuccess, storing nothing
 * along the way.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.CancelJobResponse

fun handleCancelJobSuccess(
    apiListener: ApiListener<CancelJobResponse>,
    cancelJobResponse: CancelJobResponse
) {
    apiListener.onSuccess(cancelJobResponse)
}
