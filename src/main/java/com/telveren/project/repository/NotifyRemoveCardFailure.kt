package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.SetDefaultResponse

/**
 * Wraps the raw exception in TelverenError before handing it to the listener.
 */
internal fun notifyRemoveCardFailure(apiListener: ApiListener<SetDefaultResponse>, exception: Exception) {
    apiListener.onFailure(TelverenError(exception))
}
