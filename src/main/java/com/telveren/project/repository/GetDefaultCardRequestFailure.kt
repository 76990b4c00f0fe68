package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.DefaultCardResponse

/**
 * Reports a failed default card request to the listener as a TelverenError.
 */
internal class GetDefaultCardRequestFailure (private val apiListener: ApiListener<DefaultCardResponse>, private val exception: Exception){
    operator fun invoke() {
        apiListener.onFailure(TelverenError(exception))
    }

}
