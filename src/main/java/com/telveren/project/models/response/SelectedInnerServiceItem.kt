/*
 * Holds one sub-service choice read by Gson from sub_service_id, service_name and price, plus a
 * local selectionStatus flag, and passes it between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because
 * CREATOR rebuilds the item by reading the values back in sequence.
 */
package com.telveren.project.models.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.telveren.project.common.BaseModel

data class SelectedInnerServiceItem(
    @SerializedName("sub_service_id")
    val subServiceId: String? = null,
    @SerializedName("service_name")
    val serviceName: String? = null,
    @SerializedName("price")
    val price: String? = null,
    var selectionStatus: Boolean? = false

) : BaseModel, Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(subServiceId)
        parcel.writeString(serviceName)
        parcel.writeString(price)
        parcel.writeValue(selectionStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SelectedInnerServiceItem> {
        override fun createFromParcel(parcel: Parcel): SelectedInnerServiceItem {
            return SelectedInnerServiceItem(parcel)
        }

        override fun newArray(size: Int): Array<SelectedInnerServiceItem?> {
            return arrayOfNulls(size)
        }
    }
}
