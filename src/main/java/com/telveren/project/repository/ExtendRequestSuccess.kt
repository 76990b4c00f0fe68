/*
 * Stores an extend response with its listener, and run reports it through onSuccess while
 * ExtendRequestFailure covers the error path.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.ExtendResponse

internal class ExtendRequestSuccess(
        private val apiListener: ApiListener<ExtendResponse>,
        private val extendResponse: ExtendResponse) {

    fun run() {
        apiListener.onSuccess(extendResponse)
    }
}
