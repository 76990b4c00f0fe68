package com.telveren.project.repository

import com.telveren.project.common.Resource
import com.telveren.project.models.response.AddressLocationResponse

internal fun notifySavedAddressFailure(resultCallBack: (Resource<AddressLocationResponse>) -> Unit, exception: Exception) {
    // If the exception carries no message, its string form is used instead.
    resultCallBack(
        Resource.error(
            exception.message ?: exception.toString(),
            null
        )
    )
}
