package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.UpdateDeviceIdResponse

/** Reports a failure from the update-device-id call through ApiListener.onFailure(). */
fun reportUpdateDeviceIdFailure(apiListener: ApiListener<UpdateDeviceIdResponse>, exception: Exception) {
    // Wraps the exception in TelverenError and calls the listener on the caller's thread, with no
    // dispatcher switch.
    apiListener.onFailure(TelverenError(exception))
}
