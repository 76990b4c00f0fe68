/*
 * Carries one location record read from JSON, with coordinates and timestamps as strings. Battery,
 * speed and deleted_at are typed Any?, so Gson fills them with whatever JSON type arrives, such as
 * a number, a string or null.
 */
package com.telveren.project.models.orders

import com.google.gson.annotations.SerializedName

data class Location (

    @SerializedName("lng")
    val lng: String? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = null,
    @SerializedName("user_id")
    val userId: Int? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("battery")
    val battery: Any? = null,
    @SerializedName("deleted_at")
    val deletedAt: Any? = null,
    @SerializedName("lat")
    val lat: String? = null,
    @SerializedName("speed")
    val speed: Any? = null,
    @SerializedName("wf_stages_jobs_id")
    val wfStagesJobsId: Int? = null
)
