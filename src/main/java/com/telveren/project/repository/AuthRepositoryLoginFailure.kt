/*
 * Reports a failed login call to its ApiListener by calling onFailure once per invocation, with
 * the stored exception wrapped in a TelverenError.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.common.TelverenError
import com.telveren.project.models.response.LoginResponse

internal class AuthRepositoryLoginFailure constructor(
    private val apiListener: ApiListener<LoginResponse>,
    private val exception: Exception
) {
    /**
     * Wraps the exception in TelverenError and touches no preferences.
     */
    operator fun invoke(){
        apiListener.onFailure(TelverenError(exception));
    }
}
