package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.SocialLoginResponse

/**
 * Wraps the exception in TelverenError so the listener gets one error type.
 */
fun AuthRepository.checkSocialLoginFailure(apiListener: ApiListener<SocialLoginResponse>, exception: Exception) {
    apiListener.onFailure(TelverenError(exception))
}
