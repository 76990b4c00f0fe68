package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.ui.mutiUser.models.response.CheckInvitationCodeResponse

/**
 * Wraps any exception in TelverenError so the listener always receives one error type.
 */
fun AuthRepository.checkCorporateUserExistFailure(apiListener : ApiListener<CheckInvitationCodeResponse>, exception : Exception){
    apiListener.onFailure(TelverenError(exception))
}
