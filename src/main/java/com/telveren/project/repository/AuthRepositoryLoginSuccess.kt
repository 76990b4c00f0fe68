/*
 * Handles a login response. When its code is 0, it copies the token, user identity and personal
 * details from the result into the repository's preference manager, along with any balances,
 * manager names, company, country and currency values that are present. It then passes the
 * response to the listener's onSuccess. A nonzero code skips every write but still reaches
 * onSuccess, so callers must check code themselves.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.LoginResponse

internal class AuthRepositoryLoginSuccess constructor(
    private val loginResponse: LoginResponse,
    private val repository: AuthRepository,
    private val apiListener: ApiListener<LoginResponse>
) {


    fun invoke(){
        if (loginResponse.code == 0) {
            // The token is stored with a "Bearer " prefix, so token abc123 becomes "Bearer
            // abc123". If result or token is null, !! throws NullPointerException before any
            // preference is written, and onSuccess is never called.
            repository.preferenceManager.writeString(
                "AUTH_TOKEN",
                "Bearer ${loginResponse.result?.token!!}"
            )
            // If userId is null, toString stores the literal text "null" rather than skipping the
            // key.
            repository.preferenceManager.writeString(
                "USER_ID",
                loginResponse.result?.userId.toString()
            )
            // personalDetails is forced non-null. A missing object throws NullPointerException
            // after AUTH_TOKEN and USER_ID are already written, which leaves only part of the keys
            // stored.
            repository.preferenceManager.writeString(
                "FIRST_NAME",
                loginResponse.result?.personalDetails!!.firstName
            )
            repository.preferenceManager.writeString(
                "LAST_NAME",
                loginResponse.result?.personalDetails!!.lastName
            )
            repository.preferenceManager.writeString(
                "MOBILE",
                loginResponse.result?.personalDetails!!.mobileNumber
            )
            repository.preferenceManager.writeString(
                "EMAIL",
                loginResponse.result?.personalDetails!!.email
            )
            repository.preferenceManager.writeString(
                "REFERRAL_CODE",
                loginResponse.result?.referalId
            )
            repository.preferenceManager.writeString(
                "ROLE_ID",
                loginResponse.result?.roleId
            )

            // From here on each field is optional. A null value skips its write and leaves any
            // value stored earlier under that key unchanged.
            loginResponse.result?.walletBalance?.let {

                repository.preferenceManager.writeString("WALLET_BALANCE", it)
            }
            loginResponse.result?.creditBalance?.let {

                repository.preferenceManager.writeString("0", it)
            }
            loginResponse.result?.managerFirstName?.let {

                repository.preferenceManager.writeString("MANAGER_FNAME", it)
            }
            loginResponse.result?.managerLastName?.let {
                repository.preferenceManager.writeString("MANAGER_LNAME", it)
            }
            loginResponse.result?.marketPayBalance?.let {
                repository.preferenceManager.writeString("MPAY_BALANCE", it)
            }
            loginResponse.result?.marketPay?.let {
                // marketPay and pay30EOM are booleans, so they go through writeBoolean rather than
                // writeString.
                repository.preferenceManager.writeBoolean("MPAYSTATUS", it)
            }
            loginResponse.result?.companyRegNumber?.let {
                repository.preferenceManager.writeString("COMPANY_NUMBER", it)
            }
            loginResponse.result?.pay30EOM?.let {
                repository.preferenceManager.writeBoolean("PAYEOM30", it)
            }

            loginResponse.result?.pay30EOM?.let {
                repository.preferenceManager.writeBoolean("PAYEOM30", it)
            }
            loginResponse.result?.countryCurrency?.countryName?.let {
                repository.preferenceManager.writeString("COUNTRY", it)
            }
            loginResponse.result?.countryCurrency?.currencySymbol?.let {
                repository.preferenceManager.writeString("CURRENCY", it)
            }
            loginResponse.result?.hidePrice?.let {
                repository.preferenceManager.writeString("paid", it)
            }
            loginResponse.result?.countryCurrency?.vat?.let {
                repository.preferenceManager.writeString("VAT", it)
            }
            loginResponse.result?.countryCurrency?.vat?.let {
                repository.preferenceManager.writeString("VAT", it)
            }

        }
        // Reached for every response that gets past the writes, whatever its code, including
        // nonzero codes that stored nothing.
        apiListener.onSuccess(loginResponse)
    }
}
