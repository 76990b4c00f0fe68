package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.GetNewServicesResponse

suspend fun notifyNewServicesSuccess(
    servicesResponse: GetNewServicesResponse, apiListener: ApiListener<GetNewServicesResponse>,
    repository: DashBoardRepository
) {

    // Stores the id of the second sub-service of the first service as the skip id
    servicesResponse.serviceResult?.let {
        // Writes only when the first service has at least two sub-services.
        it.serviceData?.getOrNull(0)?.sub?.getOrNull(1)?.let { skipService ->
            repository.preferenceManager.writeString(
                "SKIP_ID", skipService.serviceId.toString()
            )
        }

    }

    // Runs only after the write, and still runs when serviceResult is null.
    apiListener.onSuccess(servicesResponse)
}
