package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

/// For Adding Card Request
data class AddCardRequest(
    /// User Id
    @SerializedName("user_id")
    val userId: String?,
    /// Card Holder Name
    @SerializedName("card_holder_name")
    val cardHolderName: String?,
    /// Card Token ID
    @SerializedName("token")
    val token: String?,
    
)
