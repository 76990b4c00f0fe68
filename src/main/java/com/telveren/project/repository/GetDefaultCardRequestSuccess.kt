/*
 * Passes a successful default card response straight to the listener's onSuccess when invoked,
 * without reading or storing anything.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.DefaultCardResponse

internal class GetDefaultCardRequestSuccess (private val apiListener: ApiListener<DefaultCardResponse>, private val defaultCardResponse: DefaultCardResponse){
    operator fun invoke() {
        apiListener.onSuccess(defaultCardResponse)
    }

}
