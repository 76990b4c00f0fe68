/*
 * Holds a coupon activation response and hands it unchanged to the listener's onSuccess, on
 * whichever thread calls invoke.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.ActivateCouponResponse

internal class ActivateCouponSuccess(private val apiListener: ApiListener<ActivateCouponResponse>, private val activateCouponResponse: ActivateCouponResponse) {
    operator fun invoke(){
        apiListener.onSuccess(activateCouponResponse)
    }
}
