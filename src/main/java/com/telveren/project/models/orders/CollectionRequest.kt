/*
 * Collection request body pairing a numeric job ID with a numeric pickup date.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

data class CollectionRequest(
    @SerializedName("job_id")
    val jobId: Int? = null,

    @SerializedName("pickup_date")
    val pickupDate : Long? = null,

)
