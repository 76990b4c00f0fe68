/*
 * Reports a failed phone-number check to the listener through onFailure, with no retry and nothing
 * stored.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.CheckPhoneNumberResponse

/**
 * Any exception reaches the listener wrapped in TelverenError.
 */
fun AuthRepository.checkUserExistFailure(apiListener : ApiListener<CheckPhoneNumberResponse>, exception : Exception){
    apiListener.onFailure(TelverenError(exception))
}
