package com.telveren.project.ui.mutiUser.models.response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel
import kotlinx.parcelize.Parcelize

/**
 * A user's purchase-order allowance for one service: uses delivered out of max.
 */
@Parcelize
data class PurchaseOrdersItem(
    @SerializedName("service")
    val service: Service? = null,
    @SerializedName("uses")
    val uses: Int? = null,
    @SerializedName("max")
    val max: Int? = null
) : BaseModel, Parcelable
