package com.telveren.project.repository

import com.telveren.project.common.Resource
import com.telveren.project.models.response.AddressLocationResponse

internal fun notifySavedAddressFailure(resultCallBack: (Resource<AddressLocationResponse>) -> Unit, exception: Exception) {
    // The exception must carry a message. A null message makes !! throw.
    resultCallBack(
        Resource.error(
            exception.message!!,
            null
        )
    )
}
