/*
 * Pairs an analytics listener with the response it should get, and run hands that stored response
 * to the listener's onSuccess.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.AnalyticsResponse

/**
 * Executed when analytic request successful
 */
internal class AnalyticsRequestSuccess(
        private val apiListener: ApiListener<AnalyticsResponse>,
        private val analyticsResponse: AnalyticsResponse) {

    fun run() {
        apiListener.onSuccess(analyticsResponse)
    }
}
