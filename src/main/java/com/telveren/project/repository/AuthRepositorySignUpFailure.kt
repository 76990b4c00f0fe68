package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.SignUpResponse

internal class AuthRepositorySignUpFailure constructor(
        private val apiListener: ApiListener<SignUpResponse>,
        private val exception: Exception

) {
    /**
     * Reports the exception as a TelverenError. No preferences are written.
     */
    operator fun invoke(){
        apiListener.onFailure(TelverenError(exception));
    }
}
