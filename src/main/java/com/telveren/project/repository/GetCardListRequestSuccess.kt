/*
 * Passes the stored card-list response as is to onSuccess of the given listener, on whichever
 * thread calls invoke.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.GetCardListResponse

internal class GetCardListRequestSuccess(private val apiListener: ApiListener<GetCardListResponse>, private val cardListResponse: GetCardListResponse) {
    operator fun invoke(){
        apiListener.onSuccess(cardListResponse)
    }
}
