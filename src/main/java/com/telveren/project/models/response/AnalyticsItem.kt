/*
 * Describes one analytics row read through Gson's SerializedName keys, covering cost, location,
 * usage share, transactions, service name and image and page links.
 */
package com.telveren.project.models.response

import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class AnalyticsItem(
    @SerializedName("cost") val cost:String? = null,
    @SerializedName("postcode") val postcode:String? = null,
    @SerializedName("percent_usage") val percentUsage: Int = 0,
    @SerializedName("county") val county:String? = null,
    @SerializedName("transactions") val transactions: Int? = null,
    @SerializedName("img_url") val imageUrl: String? = null,
    @SerializedName("service_name") val serviceName: String? = null,
    @SerializedName("full_url") val fullUrl: String? = null,
    var categoryType:Int? = 0
):BaseModel
