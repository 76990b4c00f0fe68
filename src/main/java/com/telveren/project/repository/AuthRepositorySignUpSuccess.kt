/*
 * Handles a sign-up response. On code 0 it copies the bearer token, user id, personal details,
 * referral code, optional balances, manager names and role id into the preference manager. It then
 * hands the response to onSuccess whatever its code. No company, country, currency or market-pay
 * values are stored here.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.SignUpResponse

internal class AuthRepositorySignUpSuccess constructor(
    private val signUpResponse: SignUpResponse,
    private val repository: AuthRepository,
    private val apiListener: ApiListener<SignUpResponse>
) {
    operator fun invoke() {


        if (signUpResponse.code == 0) {

            // A null result or token throws NullPointerException here, so neither the preferences
            // nor onSuccess are reached.
            repository.preferenceManager.writeString("AUTH_TOKEN", "Bearer ${signUpResponse.result?.token!!}")
            repository.preferenceManager.writeString("USER_ID", signUpResponse.result?.userId.toString())
            // A null personalDetails throws after AUTH_TOKEN and USER_ID have already been stored.
            repository.preferenceManager.writeString("FIRST_NAME", signUpResponse.result?.personalDetails!!.firstName)
            repository.preferenceManager.writeString("LAST_NAME", signUpResponse.result?.personalDetails!!.lastName)
            repository.preferenceManager.writeString("MOBILE", signUpResponse.result?.personalDetails!!.mobileNumber)
            repository.preferenceManager.writeString("EMAIL", signUpResponse.result?.personalDetails!!.email)
            repository.preferenceManager.writeString("REFERRAL_CODE", signUpResponse.result?.referalId)

            signUpResponse.result?.walletBalance?.let {
                repository.preferenceManager.writeString("WALLET_BALANCE", it)
            }
            signUpResponse.result?.creditBalance?.let {
                repository.preferenceManager.writeString("0", it)
            }
            signUpResponse.result?.managerFirstName?.let {
                repository.preferenceManager.writeString("MANAGER_FNAME", it)
            }
            signUpResponse.result?.managerLastName?.let {
                repository.preferenceManager.writeString("MANAGER_LNAME", it)
            }
            // roleId has no let guard, unlike the optional fields above, so it is written even
            // when null.
            val roleId = signUpResponse.result?.roleId
            repository.preferenceManager.writeString("ROLE_ID", roleId)
        }
        apiListener.onSuccess(signUpResponse)
    }
}
