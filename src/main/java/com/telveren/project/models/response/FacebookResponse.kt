package com.telveren.project.models.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Profile of a social sign-in (Graph fields id, first_name, last_name, email); linkType is set by
 * the app (1 Facebook, 2 Google).
 */
@Parcelize
data class FacebookResponse(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("first_name")
    val firstName: String? = null,
    @SerializedName("last_name")
    val lastName: String? = null,
    @SerializedName("email")
    val email: String? = null,
    var linkType: Int? = null
) : Parcelable
