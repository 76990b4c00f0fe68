/*
 * Posts an error Resource with a fixed "Error" message and null data; postValue lets background
 * threads call this.
 */
package com.telveren.project.repository

import androidx.lifecycle.MutableLiveData
import com.telveren.project.common.Resource
import com.telveren.project.models.response.BaseResponse

internal fun postRemoveSavedAddressError(saveDataObserver: MutableLiveData<Resource<BaseResponse>>) {
    saveDataObserver.postValue(
        Resource.error(
            "Error",
            null
        )
    )
}
