/*
 * Reports a successful device-id update by passing the response to its listener in perform,
 * without checking or storing it.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.UpdateDeviceIdResponse

internal class UpdateDeviceIdSuccess(
    private val apiListener: ApiListener<UpdateDeviceIdResponse>,
    private val updateDeviceIdResponse: UpdateDeviceIdResponse
) {

    fun perform() {
        apiListener.onSuccess(updateDeviceIdResponse)
    }
}
