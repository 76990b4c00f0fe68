package com.telveren.project.models.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel
import kotlinx.parcelize.Parcelize

/**
 * One address: a look-up result, a saved or recent address, and the address_data of an order.
 * latitude and longitude are numeric text. type 0 rows show no arrow in the saved list.
 */
@Parcelize
data class DetailsOfLocationItem(
    @SerializedName("line_1")
    val line1: String? = null,
    @SerializedName("line_2")
    val line2: String? = null,
    @SerializedName("line_3")
    val line3: String? = null,
    @SerializedName("post_town")
    val postTown: String? = null,
    @SerializedName("district")
    val district: String? = null,
    @SerializedName("county")
    val county: String? = null,
    @SerializedName("postcode")
    val postcode: String? = null,
    @SerializedName("postcode_outward")
    val postcodeOutward: String? = null,
    @SerializedName("latitude")
    val latitude: String? = null,
    @SerializedName("longitude")
    val longitude: String? = null,
    @SerializedName("type")
    val type: Int? = null
) : BaseModel, Parcelable
