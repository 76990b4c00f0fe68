/*
 * Forwards the promos response to the listener's success callback as received, with no wrapping.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.PromosResponse

suspend fun notifyPromosSuccess(
    apiListener: ApiListener<PromosResponse>, response: PromosResponse
) {
    apiListener.onSuccess(response)
}
