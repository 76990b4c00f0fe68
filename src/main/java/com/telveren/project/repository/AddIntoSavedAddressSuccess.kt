/*
 * Posts a saved-address response to LiveData as success only when its code is 0, otherwise as
 * error.
 */
package com.telveren.project.repository

import androidx.lifecycle.MutableLiveData

import com.telveren.project.common.Resource
import com.telveren.project.models.response.BaseResponse

internal class AddIntoSavedAddressSuccess(private val addIntoSaveResp: BaseResponse,
                                          private val saveDataObserver: MutableLiveData<Resource<BaseResponse>>){
    operator fun invoke(){
        if (addIntoSaveResp.code == null || addIntoSaveResp.code != 0){
            // The error message comes from description; if that is null, the !! throws and nothing
            // is posted.
            saveDataObserver.postValue(Resource.error(addIntoSaveResp.description!!,addIntoSaveResp))
        }else{
            saveDataObserver.postValue(Resource.success(addIntoSaveResp))
        }
    }
}
