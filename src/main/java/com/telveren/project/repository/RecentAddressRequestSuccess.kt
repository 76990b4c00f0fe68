/*
 * Wraps the AddressLocationResponse in Resource.success and passes it to the result callback when
 * invoked, while failures go through Resource.error in RecentAddressRequestFailure.
 */
package com.telveren.project.repository

import com.telveren.project.common.Resource
import com.telveren.project.models.response.AddressLocationResponse

class RecentAddressRequestSuccess(private val resultCallBack: (Resource<AddressLocationResponse>) -> Unit,
                            private val addressResponse: AddressLocationResponse) {

    operator fun invoke() {
        resultCallBack(Resource.success(addressResponse))
    }
}
