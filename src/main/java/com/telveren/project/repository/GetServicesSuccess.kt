package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.GetServicesResponse

internal class GetServicesSuccess(
    private val apiListener: ApiListener<GetServicesResponse>,
    private val servicesResponse: GetServicesResponse,
    private val repository: DashBoardRepository
) {

    fun perform() {
        servicesResponse.servicesList?.firstOrNull()?.let {
            // Stores the first service's id under SKIP_ID before notifying the listener; a null
            // or empty list skips the write.
            repository.preferenceManager.writeString("SKIP_ID", it.id.toString())
        }
        apiListener.onSuccess(servicesResponse)
    }
}
