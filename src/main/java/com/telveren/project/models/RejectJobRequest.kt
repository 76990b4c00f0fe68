/*
 * Request body that Gson serializes under the keys user_id, is_notify and job_id; every field
 * defaults to null.
 */
package com.telveren.project.models

import com.google.gson.annotations.SerializedName

data class RejectJobRequest(@SerializedName("user_id") val userId: String? = null,

                            @SerializedName("is_notify") val isNotify: Int?= null,

                            @SerializedName("job_id") val jobId: Int?= null)
