package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.ExtendResponse

internal class ExtendRequestFailure(
        private val apiListener: ApiListener<ExtendResponse>,
        private val exception: Exception) {

    fun run() {
        // The exception reaches the listener only inside TelverenError, never on its own.
        apiListener.onFailure(TelverenError(exception))
    }
}
