/*
 * Forwards a message send response unchanged to the listener's onSuccess; only the failure path
 * wraps anything.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.MessageSendResponse

internal fun notifyMessageSendSuccess(apiListener: ApiListener<MessageSendResponse>, messageSendResponse: MessageSendResponse) {
    apiListener.onSuccess(messageSendResponse)
}
