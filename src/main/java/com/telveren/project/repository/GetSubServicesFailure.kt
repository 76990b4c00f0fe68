package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.GetSubServicesResponse

internal class GetSubServicesFailure(
    private val apiListener: ApiListener<GetSubServicesResponse>,
    private val exception: Exception
) {

    fun perform() {
        // Wraps the exception in a TelverenError so the listener receives one error type.
        apiListener.onFailure(TelverenError(exception))
    }
}
