/*
 * Passes a CheckPhoneNumberResponse to the listener's onSuccess as received, without inspecting
 * its fields or storing anything.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.CheckPhoneNumberResponse

fun AuthRepository.checkUserExistSuccess(apiListener : ApiListener<CheckPhoneNumberResponse>, checkPhoneNumberResponse : CheckPhoneNumberResponse){
    apiListener.onSuccess(checkPhoneNumberResponse)
}
