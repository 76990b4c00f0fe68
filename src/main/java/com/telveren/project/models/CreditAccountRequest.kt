/*
 * Holds a user id and a registration number that Gson maps to the user_id and registration_number
 * JSON keys.
 */
package com.telveren.project.models

import com.google.gson.annotations.SerializedName

data class CreditAccountRequest(@SerializedName("user_id")
                                val userId: String? = null,
                                @SerializedName("registration_number")
                                val registrationNumber: String? = null)
