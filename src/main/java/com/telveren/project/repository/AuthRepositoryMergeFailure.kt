package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.LoginResponse

internal class AuthRepositoryMergeFailure(
        private val apiListener: ApiListener<LoginResponse>,
        private val exception: Exception

) {
    /**
     * Reports the exception as a TelverenError. Nothing is stored on failure.
     */
    operator fun invoke(){
        apiListener.onFailure(TelverenError(exception));
    }
}
