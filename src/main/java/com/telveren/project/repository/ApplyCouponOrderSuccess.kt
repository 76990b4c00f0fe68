/*
 * Holds an apply-coupon response and passes it unchanged to the listener's onSuccess, on whichever
 * thread calls invoke.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.ApplyCouponResponse

internal class ApplyCouponOrderSuccess(private val apiListener: ApiListener<ApplyCouponResponse>, private val applyCouponResponse: ApplyCouponResponse) {
    operator fun invoke(){
        apiListener.onSuccess(applyCouponResponse)
    }
}
