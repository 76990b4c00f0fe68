/*
 * Wraps an address response in Resource.success and invokes the callback once, on the caller's
 * thread, without checking the response.
 */
package com.telveren.project.repository

import com.telveren.project.common.Resource
import com.telveren.project.models.response.AddressLocationResponse

internal fun notifySavedAddressSuccess(resultCallBack: (Resource<AddressLocationResponse>) -> Unit,
                                      addressResponse: AddressLocationResponse) {
    resultCallBack(Resource.success(addressResponse))
}
