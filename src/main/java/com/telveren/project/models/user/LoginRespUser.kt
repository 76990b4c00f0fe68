/*
 * Holds the user record that a login response is parsed into with Gson. SerializedName ties each
 * snake_case JSON key to a property whose Kotlin name sometimes differs, such as
 * market_finance_balance to marketPayBalance.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

/**
 * Not every parameter has a default, so Gson creates this class without running its constructor. A
 * key missing from the JSON leaves its property null, even when the type is non-null, and the
 * defaults are skipped.
 */
data class LoginRespUser(
        @SerializedName("referal_id")
        val referalId: String,
        @SerializedName("token")
        val token: String,
        @SerializedName("user_id")
        val userId: Int,
        @SerializedName("user_type")
        val userType: Int,
        @SerializedName("personal_detail")
        val personalDetails: PersonalDetails,
        @SerializedName("wallet_balance")
        val walletBalance: String?,
        @SerializedName("credit_balance")
        val creditBalance: String?,
        @SerializedName("role_id")
        val roleId: String,
        @SerializedName("manager_first_name")
        val managerFirstName: String?,
        @SerializedName("manager_last_name")
        val managerLastName: String?,
        @SerializedName("market_finance_balance")
        val marketPayBalance: String?,
        @SerializedName("market_pay")
        val marketPay: Boolean?,
        @SerializedName("company_reg_number")
        val companyRegNumber: String?,
        @SerializedName("pay30_eofm")
        val pay30EOM: Boolean?,
        @SerializedName("country")
        val country: String?,
        @SerializedName("currency")
        val currency: String?,
        @SerializedName("country_currency")
        val countryCurrency: CountryCurrency? = null,
        @SerializedName("hide_price")
        val hidePrice: String? = null
)
