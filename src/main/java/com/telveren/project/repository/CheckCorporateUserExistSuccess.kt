/*
 * Forwards a CheckInvitationCodeResponse to the listener's onSuccess as received, with no field
 * checks and no stored state.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.ui.mutiUser.models.response.CheckInvitationCodeResponse

fun AuthRepository.checkCorporateUserExistSuccess(apiListener : ApiListener<CheckInvitationCodeResponse>, invitationCodeResponse : CheckInvitationCodeResponse){
    apiListener.onSuccess(invitationCodeResponse)
}
