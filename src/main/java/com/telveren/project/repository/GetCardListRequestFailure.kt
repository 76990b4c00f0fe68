package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.GetCardListResponse

/**
 * Wraps the exception in TelverenError for onFailure; runs on the thread calling invoke.
 */
internal class GetCardListRequestFailure(private val apiListener: ApiListener<GetCardListResponse>,
                                  private val exception: Exception){
    operator fun invoke(){
        apiListener.onFailure(TelverenError(exception))
    }
}
