/*
 * Delivers a stored add-card response to the listener's onSuccess when invoked, running on the
 * caller's thread.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.AddCardResponse

internal class GetAddCardRequestSuccess(private val apiListener: ApiListener<AddCardResponse>, private val addCardResponse: AddCardResponse) {
    operator fun invoke(){
        apiListener.onSuccess(addCardResponse)
    }
}
