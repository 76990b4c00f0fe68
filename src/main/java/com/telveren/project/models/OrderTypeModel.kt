/*
 * Describes one order type by name, description and id, with a mutable selectionStatus flag, and
 * can be passed between components as a Parcelable.
 */
package com.telveren.project.models

import android.os.Parcel
import android.os.Parcelable
import com.telveren.project.common.BaseModel

data class OrderTypeModel(
    val orderType: String?,
    val orderTypeDescription: String?,
    val orderTypeId: Int?,
    var selectionStatus: Boolean? = false
) : BaseModel, Parcelable {
    /**
     * Only three fields are read, so a copy rebuilt from a parcel always has selectionStatus
     * false, whatever the sender held.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderType)
        parcel.writeString(orderTypeDescription)

        // writeValue tags the value with its type, so a null id survives the trip and reads back
        // as null.
        parcel.writeValue(orderTypeId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderTypeModel> {
        override fun createFromParcel(parcel: Parcel): OrderTypeModel {
            return OrderTypeModel(parcel)
        }

        override fun newArray(size: Int): Array<OrderTypeModel?> {
            return arrayOfNulls(size)
        }
    }
}
