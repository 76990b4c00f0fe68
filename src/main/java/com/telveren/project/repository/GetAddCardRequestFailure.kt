package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.AddCardResponse

/**
 * Wraps the exception in TelverenError for onFailure; runs on the thread calling invoke.
 */
internal class GetAddCardRequestFailure(private val apiListener: ApiListener<AddCardResponse>,
                                  private val exception: Exception){
    operator fun invoke(){
        apiListener.onFailure(TelverenError(exception))
    }
}
