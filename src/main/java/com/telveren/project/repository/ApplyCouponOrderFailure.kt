package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.ApplyCouponResponse

/**
 * Wraps the exception in TelverenError for onFailure; runs on the thread calling invoke.
 */
internal class ApplyCouponOrderFailure(private val apiListener: ApiListener<ApplyCouponResponse>,
                                 private val exception: Exception){
    operator fun invoke(){
        apiListener.onFailure(TelverenError(exception))
    }
}
