package com.telveren.project.repository

import com.telveren.project.common.Resource
import com.telveren.project.models.response.AddressLocationResponse

/**
 * Reports failure as Resource.error with the exception message (or its description when absent) and no data.
 */
class RecentAddressRequestFailure(private val resultCallBack: (Resource<AddressLocationResponse>) -> Unit, private val exception: Exception) {

    operator fun invoke() {
        resultCallBack(Resource.error(exception.message ?: exception.toString(), null))
    }
}
