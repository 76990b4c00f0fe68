/*
 * Gson maps country and currency JSON keys onto nullable properties; each value is a String except
 * the one Int key, and VAT is kept as text rather than a number.
 */
package com.telveren.project.models.user

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so any key missing from the JSON leaves its property null.
 */
data class CountryCurrency(
	@SerializedName("country_code")
	val countryCode: String? = null,

	@SerializedName("laravel_through_key")
	val laravelThroughKey: Int? = null,

	@SerializedName("currency_name")
	val currencyName: String? = null,

	@SerializedName("currency_symbol")
	val currencySymbol: String? = null,

	@SerializedName("country_name")
	val countryName: String? = null,

	@SerializedName("vat")
	val vat: String? = null,

	@SerializedName("currency_code")
	val currencyCode: String? = null
)
