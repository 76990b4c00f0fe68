/*
 * Base view model that keeps error data in a MutableLiveData and exposes it to observers as
 * LiveData.
 */
package com.telveren.project.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.telveren.project.ui.track.model.ErrorData

abstract class BaseViewModelTrack : ViewModel(){

    protected var _errorDataObserver: MutableLiveData<ErrorData> = MutableLiveData()
    var errorDataObserver: LiveData<ErrorData> = _errorDataObserver

}
