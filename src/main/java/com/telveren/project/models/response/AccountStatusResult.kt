/*
 * Account details from a status check: token, role, account type, currency and VAT, plus balances
 * and flags, all nullable.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName

/**
 * Only token and roleId have defaults, so Kotlin callers must pass the other eleven; several
 * property names differ from their JSON keys, as marketPayBalance reads market_finance_balance.
 */
data class AccountStatusResult(

	@field:SerializedName("token")
	val token: String? = null,

	@field:SerializedName("role_id")
	val roleId: String? = null,

	@field:SerializedName("market_finance_balance")
	val marketPayBalance: String?,

	@field:SerializedName("market_pay")
	val marketPay: Boolean?,

	@field:SerializedName("company_reg_number")
	val companyRegNumber: String?,

	@field:SerializedName("pay30_eofm")
	val payO30: Boolean?,

	@field:SerializedName("account_type")
	val accountType: Int?,

	@field:SerializedName("credit_balance")
	val creditBalance: String?,

	@field:SerializedName("vat")
	val vat: String?,

	@field:SerializedName("currency_symbol")
	val currencySymbol: String?,

	@field:SerializedName("have_billing_address")
	val billingFlag: String?,

	@field:SerializedName("has_sprinque")
	val springqFlag: String?,

	@field:SerializedName("sprinque_balance")
	val springqBalance: String?
)
