package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.ActivateCouponResponse

/**
 * Reports the exception through onFailure wrapped in TelverenError, on whichever thread calls invoke.
 */
internal class ActivateCouponFailure(private val apiListener: ApiListener<ActivateCouponResponse>,
                                 private val exception: Exception){
    operator fun invoke(){
        apiListener.onFailure(TelverenError(exception))
    }
}
