package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.AnalyticsResponse

/**
 * Executed when analytic request fails
 */
internal class AnalyticsRequestFailure(
        private val apiListener: ApiListener<AnalyticsResponse>,
        private val exception: Exception) {
    fun run() {
        // The listener receives a TelverenError built from the exception, not the exception itself.
        apiListener.onFailure(TelverenError(exception))
    }
}
