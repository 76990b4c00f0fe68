package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.user.GetChatResponse

/**
 * Reports a failed chat request to the listener as a TelverenError.
 */
internal class GetChatFailure (private val apiListener: ApiListener<GetChatResponse>, private val exception: Exception){
    operator fun invoke() {
        apiListener.onFailure(TelverenError(exception))
    }

}
