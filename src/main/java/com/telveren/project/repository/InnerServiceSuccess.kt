/*
 * Hands a successful inner-service response to its listener unchanged when perform is called,
 * writing nothing to preferences.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.orders.InnerServiceResponse

internal class InnerServiceSuccess(
    private val apiListener: ApiListener<InnerServiceResponse>,
    private val innerServiceResponse: InnerServiceResponse
) {

    fun perform() {
        apiListener.onSuccess(innerServiceResponse)
    }
}
