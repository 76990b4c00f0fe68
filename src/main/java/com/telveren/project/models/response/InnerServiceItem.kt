/*
 * Parcels by hand. The secondary constructor reads the fields in exactly the order writeToParcel
 * writes them, so adding or reordering a field means changing both. writeValue and readValue carry
 * nulls for the boxed price, id and flag.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

/**
 * A delivery option of a sub-service (e.g. line pump or boom pump) with its price.
 * selectionStatus is set by the app.
 */
data class InnerServiceItem(
    @SerializedName("sub_service_id")
    val subServiceId: Int? = null,
    @SerializedName("service_name")
    val serviceName: String? = null,
    @SerializedName("price")
    val price: Double? = null,
    var selectionStatus: Boolean? = false
) : BaseModel, Parcelable {
    /**
     * readValue gives back null for a written null, and the as? casts turn a mismatched value into
     * null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(subServiceId)
        parcel.writeString(serviceName)
        parcel.writeValue(price)
        // selectionStatus is parcelled, so a chosen option is still chosen after passing through a
        // Parcel.
        parcel.writeValue(selectionStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<InnerServiceItem> {
        override fun createFromParcel(parcel: Parcel): InnerServiceItem {
            return InnerServiceItem(parcel)
        }

        override fun newArray(size: Int): Array<InnerServiceItem?> {
            return arrayOfNulls(size)
        }
    }
}
