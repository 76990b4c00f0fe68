/*
 * Handles a social sign-up response. On code 0 it stores the bearer token, user id, any wallet and
 * credit balances, personal details and referral code in the preference manager. It then calls
 * onSuccess for every response that gets through. No role id or manager names are stored.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.SocialSignUpResponse

internal class AuthRepositorySocialSignUpSuccess constructor(
        private val signUpResponse: SocialSignUpResponse,
        private val repository: AuthRepository,
        private val apiListener: ApiListener<SocialSignUpResponse>
) {
    operator fun invoke(){

        if (signUpResponse.code == 0) {
            // A null result or token throws NullPointerException before anything is written, which
            // skips onSuccess.
            repository.preferenceManager.writeString("AUTH_TOKEN", "Bearer ${signUpResponse.result?.token!!}")
            repository.preferenceManager.writeString("USER_ID", signUpResponse.result?.userId.toString())
            signUpResponse.result?.walletBalance?.let {
                repository.preferenceManager.writeString("WALLET_BALANCE", it)
            }
            signUpResponse.result?.creditBalance?.let {
                repository.preferenceManager.writeString("0", it)
            }
            // The balances are written before personalDetails is checked. If personalDetails is
            // null, the token, id and any balances stay stored when the exception is thrown.
            repository.preferenceManager.writeString("FIRST_NAME", signUpResponse.result?.personalDetails!!.firstName)
            repository.preferenceManager.writeString("LAST_NAME", signUpResponse.result?.personalDetails!!.lastName)
            repository.preferenceManager.writeString("MOBILE", signUpResponse.result?.personalDetails!!.mobileNumber)
            repository.preferenceManager.writeString("EMAIL", signUpResponse.result?.personalDetails!!.email)
            repository.preferenceManager.writeString("REFERRAL_CODE", signUpResponse.result?.referalId)

        }
        apiListener.onSuccess(signUpResponse)
    }
}
