/*
 * Reply to a job rejection holding only code and description; @Parcelize generates its Parcelable
 * code so it can be put in a Bundle or Intent.
 */
package com.telveren.project.models.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class RejectJobResponse(
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
) : Parcelable
