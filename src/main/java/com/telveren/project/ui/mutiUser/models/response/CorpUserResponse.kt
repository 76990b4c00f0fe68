/*
 * Parcelable reply whose JSON "result" list becomes corpUserList of CorpUserListItem, next to code
 * and description; each field is null when absent.
 */
package com.telveren.project.ui.mutiUser.models.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CorpUserResponse(
    @SerializedName("result")
    val corpUserList: List<CorpUserListItem>? = null,
    @SerializedName("code")
    val code: Int? = null,
    @SerializedName("description")
    val description: String? = null
) : Parcelable
