/*
 * Stores the account-status result in preferences and then passes the same response to the
 * listener. It is an extension of DashBoardRepository so it can use that repository's
 * preferenceManager. All writes finish before onSuccess, so code reacting to the callback can read
 * the new values.
 */
package com.telveren.project.repository

import com.telveren.project.common.ApiListener
import com.telveren.project.models.response.AccountStatusResponse

fun DashBoardRepository.handleAccountStatusSuccess(
    accountStatusResponse: AccountStatusResponse,
    apiListener: ApiListener<AccountStatusResponse>
) {
    // The token is saved with a "Bearer " prefix. The !! throws if result or token is null, which
    // stops the function before any other write or the listener call.
    preferenceManager.writeString(
        "AUTH_TOKEN",
        "Bearer ${accountStatusResponse.result?.token!!}"
    )
    // Once the !! has passed, result is non-null, so plain dot access is used. Each optional field
    // is written only when present, and an absent field keeps the value stored earlier.
    accountStatusResponse.result.roleId?.let {
        preferenceManager.writeString(
            "ROLE_ID",
            it
        )
    }
    accountStatusResponse.result.marketPayBalance?.let {
        preferenceManager.writeString(
            "MPAY_BALANCE",
            it
        )
    }
    accountStatusResponse.result.marketPay?.let {
        preferenceManager.writeBoolean(
            "MPAYSTATUS",
            it
        )
    }
    accountStatusResponse.result.companyRegNumber?.let {
        preferenceManager.writeString(
            "COMPANY_NUMBER",
            it
        )
    }
    accountStatusResponse.result.payO30?.let {
        preferenceManager.writeBoolean(
            "PAYEOM30",
            it
        )
    }
    accountStatusResponse.result.accountType?.let {
        preferenceManager.writeInt(
            "ACCOUNTTYPE",
            it
        )
    }
    accountStatusResponse.result.creditBalance?.let {
        preferenceManager.writeString(
            "0",
            it
        )
    }
    accountStatusResponse.result.vat?.let {
        preferenceManager.writeString(
            "VAT",
            it
        )
    }
    accountStatusResponse.result.currencySymbol?.let {
        preferenceManager.writeString(
            "CURRENCY",
            it
        )
    }
    accountStatusResponse.result.springqFlag?.let {
        preferenceManager.writeString(
            "hasSpringque",
            it
        )
    }
    accountStatusResponse.result.springqBalance?.let {
        preferenceManager.writeString(
            "SpringqueBalance",
            it
        )
    }
    apiListener.onSuccess(accountStatusResponse)
}
