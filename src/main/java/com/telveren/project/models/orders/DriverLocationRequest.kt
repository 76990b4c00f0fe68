/*
 * Request body linking a driver ID to a job ID, both required strings.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

data class DriverLocationRequest(
    @SerializedName("driver_id")
    val driverId : String,
    @SerializedName("job_id")
    val jobId : String
)
