package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.GetSubServicesResponse

internal class GetSubServicesSuccess(
    private val apiListener: ApiListener<GetSubServicesResponse>,
    private val subServicesResponse: GetSubServicesResponse,
    private val repository: DashBoardRepository
) {

    fun perform() {
        // The listener runs before SITE_CONTACT is written, so code it triggers still reads the
        // previous value.
        apiListener.onSuccess(subServicesResponse)
        repository.preferenceManager.writeString(
            "SITE_CONTACT", subServicesResponse.subServicesList!![0].siteContact.toString()
        )
    }
}
