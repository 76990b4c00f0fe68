/*
 * Forwards a stored chat response to the listener's onSuccess once invoke is called, on the
 * calling thread.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.user.GetChatResponse

internal class GetChatSuccess(
    private val apiListener: ApiListener<GetChatResponse>,
    private val chatResponse: GetChatResponse
) {
    operator fun invoke(){
        apiListener.onSuccess(chatResponse)
    }
}
