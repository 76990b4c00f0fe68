/*
 * Posts success only when the response code is exactly 0; a missing or other code posts an error
 * carrying the response's description and the response itself.
 */
package com.telveren.project.repository

import androidx.lifecycle.MutableLiveData
import com.telveren.project.common.Resource
import com.telveren.project.models.response.BaseResponse

internal fun updateRemoveSavedAddressResult(response: BaseResponse, saveDataObserver: MutableLiveData<Resource<BaseResponse>>) {
    if (response.code == null || response.code != 0) {
        saveDataObserver.postValue(
            Resource.error(
                response.description!!,
                response
            )
        )
    } else {
        saveDataObserver.postValue(Resource.success(response))
    }
}
