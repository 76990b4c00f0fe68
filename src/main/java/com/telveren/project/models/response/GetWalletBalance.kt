/*
 * Holds a wallet balance from the JSON key balance, plus a mutable recharge type and amount.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class GetWalletBalance(

	@SerializedName("balance")
	var balance: String? = null,

	var rechargeType: Int?=null,

	var rechargeAmount: String? = null
):BaseModel
