package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.SocialSignUpResponse

/**
 * The listener receives a TelverenError wrapping the exception, never the raw exception.
 */
fun notifySocialSignUpFailure(
        signUpListener: ApiListener<SocialSignUpResponse>,
        exception: Exception) {
    signUpListener.onFailure(TelverenError(exception))
}
