package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.PromosResponse

/**
 * Hands the promos body to the listener as is, as success.
 */
suspend fun notifyPromosSuccess(
    promoResponse: ApiListener<PromosResponse>, response: PromosResponse
) {
    promoResponse.onSuccess(response)
}
