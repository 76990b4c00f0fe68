/*
 * Reports a failed forgot-password request to the listener through onFailure; nothing is stored or
 * retried.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.user.ForgotPasswordResponse

/**
 * Any exception reaches the listener wrapped in TelverenError.
 */
fun AuthRepository.forgotPasswordRequestFailure(apiListener : ApiListener<ForgotPasswordResponse>, exception : Exception){
    apiListener.onFailure(TelverenError(exception))
}
