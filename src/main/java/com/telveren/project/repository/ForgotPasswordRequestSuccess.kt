/*
 * Hands the ForgotPasswordResponse to the listener's onSuccess unchanged; unlike the social login
 * handler, it writes no preference values.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.user.ForgotPasswordResponse

fun AuthRepository.forgotPasswordRequestSuccess(apiListener : ApiListener<ForgotPasswordResponse>, forgotPasswordResponse : ForgotPasswordResponse){
    apiListener.onSuccess(forgotPasswordResponse)
}
