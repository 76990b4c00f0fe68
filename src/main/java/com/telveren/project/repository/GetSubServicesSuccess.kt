/*
 * Passes a successful sub-services response to its listener, then saves the first sub-service's
 * site contact in preferences under SITE_CONTACT.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.GetSubServicesResponse

internal class GetSubServicesSuccess(
    private val apiListener: ApiListener<GetSubServicesResponse>,
    private val subServicesResponse: GetSubServicesResponse,
    private val repository: DashBoardRepository
) {

    fun perform() {
        apiListener.onSuccess(subServicesResponse)
        // Runs after onSuccess, so code inside that callback still reads the previous SITE_CONTACT
        // value; a null or empty list leaves it unchanged.
        subServicesResponse.subServicesList?.firstOrNull()?.let { firstService ->
            repository.preferenceManager.writeString(
                "SITE_CONTACT", firstService.siteContact.toString()
            )
        }
    }
}
