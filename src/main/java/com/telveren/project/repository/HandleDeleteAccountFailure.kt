package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.DeleteAccountResponse

fun handleDeleteAccountFailure(
    apiListener: ApiListener<DeleteAccountResponse>,
    exception: Exception
) {
    // Wraps the exception in TelverenError before handing it to the listener.
    apiListener.onFailure(TelverenError(exception))
}
