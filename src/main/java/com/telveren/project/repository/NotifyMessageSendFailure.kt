package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.MessageSendResponse

/**
 * Wraps the exception in TelverenError before it reaches the listener.
 */
internal fun notifyMessageSendFailure(apiListener: ApiListener<MessageSendResponse>, exception: Exception) {
    apiListener.onFailure(TelverenError(exception))
}
