/*
 * Passes an already received merge LoginResponse straight to onSuccess, without checking its code
 * or writing any preferences.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.LoginResponse

internal class AuthRepositoryMergeSuccess(
        private val apiListener: ApiListener<LoginResponse>,
        private val loginResponse: LoginResponse
) {
    operator fun invoke() {
        apiListener.onSuccess(loginResponse)
    }
}
