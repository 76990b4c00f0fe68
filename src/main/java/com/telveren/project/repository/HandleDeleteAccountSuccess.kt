/*
 * Hands the delete-account response directly to the listener's onSuccess, without changing it or
 * storing any state.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.DeleteAccountResponse

fun handleDeleteAccountSuccess(
    apiListener: ApiListener<DeleteAccountResponse>,
    responseBody: DeleteAccountResponse
) {
    apiListener.onSuccess(responseBody)
}
