/*
 * Posts an error Resource with the fixed message "Error" and no data; postValue lets invoke run
 * off the main thread.
 */
package com.telveren.project.repository

import androidx.lifecycle.MutableLiveData

import com.telveren.project.common.Resource
import com.telveren.project.models.response.BaseResponse

internal class AddIntoSavedAddressError(private val saveDataObserver: MutableLiveData<Resource<BaseResponse>>) {
    operator fun invoke(){
        saveDataObserver.postValue(Resource.error("Error", null))
    }
}
